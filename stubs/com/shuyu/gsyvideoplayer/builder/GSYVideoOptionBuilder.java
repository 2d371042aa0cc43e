// Stand-in for GSYVideoPlayer (not served): gathers a player's video and options and puts them on a
// player view with build(player). Unset options keep the view's defaults.
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;
import java.util.Map;

public class GSYVideoOptionBuilder {
    private View thumbImageView;
    private Boolean isTouchWiget, rotateViewAuto, lockLand, autoFullWithSize, showFullAnimation, needLockFull;
    private String url, videoTitle;
    private Map<String, String> mapHeadData;
    private boolean cacheWithPlay;
    private File cachePath;
    private GSYSampleCallBack videoAllCallBack;
    private LockClickListener lockClickListener;
    private GSYVideoProgressListener progressListener;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        thumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean value) {
        isTouchWiget = value;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean value) {
        rotateViewAuto = value;
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean value) {
        lockLand = value;
        return this;
    }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean value) {
        autoFullWithSize = value;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean value) {
        showFullAnimation = value;
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean value) {
        needLockFull = value;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> headers) {
        mapHeadData = headers;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setCachePath(File cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String title) {
        videoTitle = title;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        videoAllCallBack = callBack;
        return this;
    }

    public GSYVideoOptionBuilder setLockClickListener(LockClickListener listener) {
        lockClickListener = listener;
        return this;
    }

    public GSYVideoOptionBuilder setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Puts everything set here on player; it plays on startPlayLogic or a tap on its play button. */
    public void build(GSYBaseVideoPlayer player) {
        if (thumbImageView != null) player.setThumbImageView(thumbImageView);
        if (isTouchWiget != null) player.setIsTouchWiget(isTouchWiget);
        if (rotateViewAuto != null) player.setRotateViewAuto(rotateViewAuto);
        if (lockLand != null) player.setLockLand(lockLand);
        if (autoFullWithSize != null) player.setAutoFullWithSize(autoFullWithSize);
        if (showFullAnimation != null) player.setShowFullAnimation(showFullAnimation);
        if (needLockFull != null) player.setNeedLockFull(needLockFull);
        if (mapHeadData != null) player.setMapHeadData(mapHeadData);
        if (videoAllCallBack != null) player.setVideoAllCallBack(videoAllCallBack);
        if (lockClickListener != null) player.setLockClickListener(lockClickListener);
        if (progressListener != null) player.setGSYVideoProgressListener(progressListener);
        player.setUp(url, cacheWithPlay, cachePath, videoTitle);
    }
}
