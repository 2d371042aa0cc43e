package com.example.threelibrary;

import android.content.Intent;

import com.belsatra.baselibrary.model.RemenBean;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.TrStatic;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.io.File;

import config.AppConstants;

/**
 * Opens what the app offers from a banner or a list: a video plays full screen from the server's video
 * file of that item, or, for a downloaded one ("离线", offline), from its file; ads load through the
 * ad SDK (a stand-in here). The app calls it under other names too (managers, Detail, Globals,
 * AppEvents): one opener.
 */
public class FavoriteManager {
    static final String PLAYER = "com.example.threelibrary.video.BigVideoActivity";
    static final String OFFLINE = "离线";

    public void loadAd() {
        AppConfig.adManager.loadAd();
    }

    public void play(RemenBean bean) {
        Intent intent = ActionRouter.withTarget(new Intent(), PLAYER)
                .putExtra("videoUrl", address(bean))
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

    /** The downloaded file of an offline video, when it is there; else the server's file. */
    static String address(RemenBean bean) {
        if (OFFLINE.equals(bean.getStatus())) {
            try {
                DownFile file = AppConfig.db.selector(DownFile.class).where("mId", "=", bean.getmId())
                        .and("uuid", "=", TrStatic.getUuid())
                        .and(WhereBuilder.b("cateGory", "=", "1").or("cateGory", "=", "1001")).findFirst();
                if (file != null && file.getPath() != null && new File(file.getPath()).isFile()) {
                    return file.getPath();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return AppConstants.resourceHost + "/video/" + bean.getmId() + ".mp4";
    }
}
