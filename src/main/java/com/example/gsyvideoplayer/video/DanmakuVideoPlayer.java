package com.example.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * A player with a danmaku layer: comments that float over the picture, under the control bars. The
 * layer shows while danmaku is switched on; the key separator splits a comment's key from its text.
 * Both settings go along to the full-window copy.
 */
public class DanmakuVideoPlayer extends NormalGSYVideoPlayer {

    private FrameLayout danmakuLayer;
    private boolean danmakuShow = true;
    private String danmakuSeparator = "__";

    public DanmakuVideoPlayer(Context context) {
        super(context);
        addDanmakuLayer(context);
    }

    public DanmakuVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDanmakuLayer(context);
    }

    private void addDanmakuLayer(Context context) {
        danmakuLayer = new FrameLayout(context);
        // Above the picture and its cover (children 0 and 1), below the bars.
        addView(danmakuLayer, 2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        danmakuLayer.setVisibility(danmakuShow ? VISIBLE : GONE);
    }

    /** Shows or hides the comments over the video. */
    public void setDanmaKuShow(boolean show) {
        danmakuShow = show;
        danmakuLayer.setVisibility(show ? VISIBLE : GONE);
    }

    /** The separator between a comment's key and its text. */
    public void setDanmakuSeparator(String separator) {
        danmakuSeparator = separator;
    }

    @Override
    protected void cloneParams(GSYVideoPlayer from, GSYVideoPlayer to) {
        super.cloneParams(from, to);
        if (from instanceof DanmakuVideoPlayer && to instanceof DanmakuVideoPlayer) {
            ((DanmakuVideoPlayer) to).setDanmaKuShow(((DanmakuVideoPlayer) from).danmakuShow);
            ((DanmakuVideoPlayer) to).setDanmakuSeparator(((DanmakuVideoPlayer) from).danmakuSeparator);
        }
    }
}
