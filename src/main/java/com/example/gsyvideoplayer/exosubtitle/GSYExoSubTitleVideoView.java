/*
 * A normal GSY player view that plays through ExoFullscreenManager and shows subtitle text itself.
 * The constructor adds a white, centred TextView along the bottom. As a Player.Listener it fills
 * that view with the current cues, one line each. loadSubtitle stores the subtitle address in the
 * shared manager. startSubtitleFullscreen opens the fullscreen copy and registers that copy as a
 * listener on the manager's player, so cues also reach the fullscreen view.
 */
package com.example.gsyvideoplayer.exosubtitle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYExoSubTitleVideoView extends NormalGSYVideoPlayer implements Player.Listener {

    /** The subtitle line over the picture. */
    private TextView subtitleView;

    public GSYExoSubTitleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setGravity(Gravity.CENTER);
        // Inserted at child index 2 so it draws above the children added before that index,
        // anchored bottom-centre with full width.
        addView(subtitleView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void loadSubtitle(String source){
        // Stored on the shared manager and not on this view, because the manager builds the player
        // manager that loads subtitles.
        ExoFullscreenManager.getInstance().subtitle = source;
    }

    /** Plays through the subtitle manager, whose player is a SubtitlePlayerManager. */
    @Override
    public GSYVideoBaseManager getGSYVideoManager() {
        return ExoFullscreenManager.getInstance();
    }

    /** Shows the subtitle lines of the moment. */
    @Override
    public void onCues(CueGroup cueGroup) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cueGroup.cues) {
            // Cues are joined with newlines: cues "A" and "B" give "A\nB". An empty group yields
            // empty text, which clears the line.
            text.append(text.length() > 0 ? "\n" : "").append(cue.text);
        }
        subtitleView.setText(text);
    }

    public GSYBaseVideoPlayer startSubtitleFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        // Relies on the fullscreen copy being created as this same class so it has its own
        // subtitle view.
        GSYExoSubTitleVideoView fullscreenView = (GSYExoSubTitleVideoView) gsyVideoPlayer;
        // Cast because ExoFullscreenManager always creates its player manager as a
        // SubtitlePlayerManager.
        SubtitlePlayerManager subtitlePlayerManager = (SubtitlePlayerManager) ExoFullscreenManager.getInstance().getPlayer();
        // No player before the video is first played.
        if (subtitlePlayerManager != null) {
            subtitlePlayerManager.addPlayerListener(fullscreenView);
        }
        return gsyVideoPlayer;
    }

}
