package com.belsatra.futuremail.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.playback.MusicBindingActivity;

import com.belsatra.futuremail.R;

/**
 * The user centre that the home screen opens: it hosts the Mine tab (app.mine.MineFragment). The
 * home screen's other fragment hosts are this screen with another fragment.
 */
public class UserActivity extends MusicBindingActivity {
    /** The class name of the fragment that this screen hosts. */
    protected String fragment() {
        return "app.mine.MineFragment";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_frame);
        setupActivity(this);
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragment());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
