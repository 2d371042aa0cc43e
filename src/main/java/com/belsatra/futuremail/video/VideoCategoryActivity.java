package com.belsatra.futuremail.video;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.playback.MusicBindingActivity;

import com.belsatra.futuremail.R;

/**
 * The public mailbox that the home screen's mail box opens: it hosts the mail tabs (ui.mail.TabMainFragment).
 */
public class VideoCategoryActivity extends MusicBindingActivity {
    static final String FRAGMENT = "ui.mail.TabMainFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_frame);
        setupActivity(this);
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), FRAGMENT);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
