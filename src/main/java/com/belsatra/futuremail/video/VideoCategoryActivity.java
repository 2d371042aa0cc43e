package com.belsatra.futuremail.video;

import com.belsatra.futuremail.user.UserActivity;

/**
 * The public mailbox that the home screen's mail box opens: it hosts the mail tabs (ui.mail.TabMainFragment).
 */
public class VideoCategoryActivity extends UserActivity {
    @Override
    protected String fragment() {
        return "ui.mail.TabMainFragment";
    }
}
