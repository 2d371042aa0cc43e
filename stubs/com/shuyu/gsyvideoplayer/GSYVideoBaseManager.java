// Stand-in for GSYVideoPlayer (not served): the video manager. It owns the one playing
// BasePlayerManager and feeds its events to the current player view (listener); while a full-window
// copy plays, the inline view it came from is kept as lastListener.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

import java.io.File;
import java.util.Map;

public class GSYVideoBaseManager {
    protected BasePlayerManager playerManager;
    protected GSYMediaPlayerListener listener;
    protected GSYMediaPlayerListener lastListener;

    /** Starts empty: no player, no listeners. */
    protected void init() {
        releaseMediaPlayer();
        listener = null;
        lastListener = null;
    }

    /** The player kind a subclass plays with; a plain ExoPlayer one here. */
    protected BasePlayerManager createPlayerManager() {
        return new BasePlayerManager();
    }

    /** Releases the former video and prepares url for the current listener. */
    public void prepare(Context context, String url, Map<String, String> headers, boolean looping,
                        boolean cacheWithPlay, File cachePath) {
        releaseMediaPlayer();
        playerManager = createPlayerManager();
        playerManager.initVideoPlayer(context, url, headers, looping, cacheWithPlay, cachePath, listener);
    }

    public BasePlayerManager getPlayer() {
        return playerManager;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public GSYMediaPlayerListener lastListener() {
        return lastListener;
    }

    /** Moves the player's events over to the new listener. */
    public void setListener(GSYMediaPlayerListener newListener) {
        if (newListener == listener) return;
        if (playerManager != null) {
            playerManager.removeListener(listener);
            playerManager.addListener(newListener);
        }
        listener = newListener;
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    public void releaseMediaPlayer() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }
}
