package com.example.threelibrary;

import android.content.Intent;

import com.belsatra.baselibrary.model.RemenBean;
import com.example.threelibrary.util.ActionRouter;

import config.AppConstants;

/**
 * Opens what the app offers from a banner or a list: a video plays full screen from the server's video
 * file of that item; ads load through the ad SDK (a stand-in here).
 */
public class FavoriteManager {
    static final String PLAYER = "com.example.threelibrary.video.BigVideoActivity";

    public void loadAd() {
        AppConfig.adManager.loadAd();
    }

    public void play(RemenBean bean) {
        Intent intent = ActionRouter.withTarget(new Intent(), PLAYER)
                .putExtra("videoUrl", AppConstants.resourceHost + "/video/" + bean.getmId() + ".mp4")
                .putExtra("title", bean.getTitle())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.app.startActivity(intent);
    }
}
