/*
 * Reuses the full-screen video screen and only relabels its close button once the player has been
 * set up.
 */
package com.example.threelibrary.video;

import com.example.threelibrary.R;

public class BigVideoActivity extends BigVideoBetaGSYActivity {

    @Override
    public void onVideoSetup() {
        super.onVideoSetup();
        findSuperTextView(R.id.close_btn).setRightString("关闭视频");
    }
}
