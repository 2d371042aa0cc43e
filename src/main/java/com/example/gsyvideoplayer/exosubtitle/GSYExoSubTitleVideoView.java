package com.example.gsyvideoplayer.exosubtitle;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.Player;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Also implements Player.Listener, so a full-window copy can be registered to receive player
 * events.
 */
public class GSYExoSubTitleVideoView extends NormalGSYVideoPlayer implements Player.Listener {

    public GSYExoSubTitleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadSubtitle(String source){
    }

    /**
     * Both casts assume the full-window copy is this class and the manager's player is a
     * SubtitlePlayerManager. Otherwise a ClassCastException is thrown.
     */
    public GSYBaseVideoPlayer startSubtitleFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        GSYExoSubTitleVideoView fullscreenView = (GSYExoSubTitleVideoView) gsyVideoPlayer;
        SubtitlePlayerManager subtitlePlayerManager = (SubtitlePlayerManager) ExoFullscreenManager.getInstance().getPlayer();
        subtitlePlayerManager.addPlayerListener(fullscreenView);
        return gsyVideoPlayer;
    }

}
