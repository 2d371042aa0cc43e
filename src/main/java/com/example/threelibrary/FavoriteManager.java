package com.example.threelibrary;

import android.content.Intent;

import com.belsatra.baselibrary.model.RemenBean;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.TrStatic;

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

    /** Adds a hot item to the favourites: collected on the server as a video (collect type 1). */
    public void add(RemenBean bean) {
        CollectBean collect = new CollectBean();
        collect.setCollectType(1);
        collect.setCollectId(bean.getmId());
        collect.setParentMId(bean.getParentMId() == null ? bean.getmId() : bean.getParentMId());
        collect.setvIndex(bean.getvIndex());
        collect.setTitle(bean.getTitle());
        collect.setSummary(bean.getTitle());
        collect.setCoverImg(bean.getCoverImg());
        collect.setDetailType(bean.getDetailType());
        collect.setStatus(1);
        collect.setToastMsg("收藏成功");
        TrStatic.collect(collect);
    }
}
