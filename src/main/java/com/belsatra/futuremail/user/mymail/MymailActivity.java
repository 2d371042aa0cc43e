package com.belsatra.futuremail.user.mymail;

import android.os.Bundle;

import app.playback.MusicBindingActivity;

import com.belsatra.futuremail.R;

/**
 * My letters, opened from the user centre: it hosts the "我的信箱" tab (MymalWrapFragment).
 */
public class MymailActivity extends MusicBindingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_frame);
        setupActivity(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new MymalWrapFragment()).commit();
        }
    }
}
