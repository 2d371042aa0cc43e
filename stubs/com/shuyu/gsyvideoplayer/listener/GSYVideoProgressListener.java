// Stand-in for GSYVideoPlayer (not served): hears the playing progress (percent, buffered percent,
// position and duration in ms) a few times a second while a video plays.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
