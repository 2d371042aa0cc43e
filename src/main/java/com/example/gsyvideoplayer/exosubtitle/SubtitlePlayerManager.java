package com.example.gsyvideoplayer.exosubtitle;

import com.google.android.exoplayer2.Player;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

/**
 * GSYExoSubTitleVideoView expects this type behind ExoFullscreenManager.getPlayer() when entering
 * fullscreen.
 */
public class SubtitlePlayerManager extends BasePlayerManager {

    public void addPlayerListener(Player.Listener listener) {
    }

}
