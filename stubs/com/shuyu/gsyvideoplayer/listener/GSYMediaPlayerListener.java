// Stand-in for GSYVideoPlayer (not served): a player view that the video manager feeds. It hears
// the ExoPlayer's events while it is the manager's listener, and the back press out of full screen.
package com.shuyu.gsyvideoplayer.listener;

import com.google.android.exoplayer2.Player;

public interface GSYMediaPlayerListener extends Player.Listener {
    void onBackFullscreen();
}
