package com.belsatra.futuremail.user.mymail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belsatra.futuremail.R;
import com.example.threelibrary.BaseActivity;

/**
 * My letters, opened from the Mine tab: it hosts the my-mailbox tabs (MymalWrapFragment).
 */
public class MymailActivity extends BaseActivity {
    static final String FRAGMENT = "com.belsatra.futuremail.user.mymail.MymalWrapFragment";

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
