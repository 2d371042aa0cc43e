// Stand-in for GSYVideoPlayer (not served): the player view's playing and full screen. It plays
// through the shared video manager (one video at a time, ExoPlayer underneath); full screen lays a
// copy of this view over the activity's content (id R.id.full_id) and moves the picture onto it.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class GSYVideoPlayer extends GSYBaseVideoPlayer implements GSYMediaPlayerListener {
    private static GSYVideoBaseManager defaultManager;

    /** On a full-window copy: the inline player it stands for. */
    protected GSYVideoPlayer smallPlayer;
    /** On an inline player: its full-window copy while one shows. */
    protected GSYVideoPlayer fullPlayer;
    private boolean pausedByLifecycle, hidActionBar, hidStatusBar;
    private long pausedPosition;
    private int savedOrientation = Integer.MIN_VALUE;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            BasePlayerManager p = player();
            if (p == null) return;
            long pos = p.getCurrentPosition(), dur = p.getDuration();
            int buffered = p.getBufferedPercentage();
            showProgress(pos, dur, buffered);
            if (progressListener != null) {
                progressListener.onProgress(dur > 0 ? (int) (pos * 100 / dur) : 0, buffered, (int) pos, (int) dur);
            }
            if (currentState == CURRENT_STATE_PLAYING) postDelayed(this, 300);
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The manager this view plays through (one shared by all views unless a subclass says else). */
    public GSYVideoBaseManager getGSYVideoManager() {
        // In this stub the manager is a plain GSYVideoBaseManager, made on first call and kept in
        // a static field. GSYVideoPlayer instead returns the GSYVideoManager.instance() singleton,
        // after giving it the application context.
        if (defaultManager == null) defaultManager = new GSYVideoBaseManager();
        return defaultManager;
    }

    /** The player, if this view is the one the manager plays for. */
    private BasePlayerManager player() {
        GSYVideoBaseManager m = getGSYVideoManager();
        return m.listener() == this ? m.getPlayer() : null;
    }

    /** Prepares and plays the video given to setUp (asking first off Wi-Fi, if so set). */
    public void startPlayLogic() {
        if (url == null || url.isEmpty()) {
            onPlayerError(null);
            return;
        }
        if (needShowWifiTip && url.startsWith("http") && !isWifiConnected()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("当前非wifi网络，是否继续播放？")
                    .setPositiveButton("继续播放", (d, w) -> startPrepare())
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }
        startPrepare();
    }

    private boolean isWifiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return true;
        }
    }

    protected void startPrepare() {
        GSYVideoBaseManager m = getGSYVideoManager();
        GSYMediaPlayerListener former = m.listener();
        if (former instanceof GSYVideoPlayer && former != this) ((GSYVideoPlayer) former).resetUi();
        m.setListener(this);
        m.prepare(getContext(), url, mapHeadData, looping, cacheWithPlay, cachePath);
        m.getPlayer().setDisplay(textureView);
        m.getPlayer().start();
        firstFrameShown = false;
        setStateAndUi(CURRENT_STATE_PREPARING);
        if (videoAllCallBack != null) videoAllCallBack.onStartPrepared(url, title, this);
    }

    private void resetUi() {
        removeCallbacks(progressTask);
        firstFrameShown = false;
        setStateAndUi(CURRENT_STATE_NORMAL);
        showProgress(0, 0, 0);
    }

    @Override
    protected void clickStartIcon() {
        BasePlayerManager p = player();
        if (p == null || currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
            startPlayLogic();
        } else if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PREPARING) {
            p.pause();
        } else {
            if (currentState == CURRENT_STATE_AUTO_COMPLETE) p.seekTo(0);
            p.start();
        }
    }

    @Override
    protected void seekTo(long positionMs) {
        BasePlayerManager p = player();
        if (p != null) p.seekTo(positionMs);
    }

    @Override
    protected long getDuration() {
        BasePlayerManager p = player();
        return p == null ? 0 : p.getDuration();
    }

    @Override
    protected long getCurrentPositionWhenPlaying() {
        BasePlayerManager p = player();
        return p == null ? 0 : p.getCurrentPosition();
    }

    /** Pauses (an activity going to the background); onVideoResume plays on. */
    public void onVideoPause() {
        BasePlayerManager p = player();
        pausedByLifecycle = p != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PREPARING);
        if (pausedByLifecycle) {
            pausedPosition = p.getCurrentPosition();
            p.pause();
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    /** Plays on if onVideoPause paused it; seek: from the position it was paused at. */
    public void onVideoResume(boolean seek) {
        BasePlayerManager p = player();
        // This stub plays on only if its own onVideoPause paused the video. GSYVideoPlayer plays
        // on from any paused state.
        if (!pausedByLifecycle || p == null) return;
        pausedByLifecycle = false;
        if (seek && pausedPosition > 0) p.seekTo(pausedPosition);
        p.start();
    }

    /** Ends the video and frees the player (leaving full screen first). */
    public void release() {
        if (smallPlayer != null) {
            smallPlayer.release();
            return;
        }
        if (fullPlayer != null) clearFullscreen();
        GSYVideoBaseManager m = getGSYVideoManager();
        if (m.listener() == this) {
            m.releaseMediaPlayer();
            m.setListener(null);
        }
        pausedByLifecycle = false;
        resetUi();
    }

    // ExoPlayer events, while this view is the manager's listener.

    @Override
    public void onPlaybackStateChanged(int state) {
        BasePlayerManager p = player();
        if (state == Player.STATE_READY && currentState == CURRENT_STATE_PREPARING) {
            setStateAndUi(p != null && p.isPlaying() ? CURRENT_STATE_PLAYING : CURRENT_STATE_PAUSE);
            post(progressTask);
            if (videoAllCallBack != null) videoAllCallBack.onPrepared(url, title, this);
        } else if (state == Player.STATE_ENDED) {
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            progressTask.run();
            if (videoAllCallBack != null) videoAllCallBack.onAutoComplete(url, title, this);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (currentState == CURRENT_STATE_PREPARING || currentState == CURRENT_STATE_NORMAL
                || currentState == CURRENT_STATE_ERROR) return;
        if (isPlaying) {
            setStateAndUi(CURRENT_STATE_PLAYING);
            removeCallbacks(progressTask);
            post(progressTask);
        } else if (currentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (!playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS && releaseWhenLossAudio) {
            post(this::release);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        removeCallbacks(progressTask);
        setStateAndUi(CURRENT_STATE_ERROR);
        if (videoAllCallBack != null) {
            videoAllCallBack.onPlayError(url, title, this, error == null ? "no video address" : error.getMessage());
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        videoWidth = size.width;
        videoHeight = size.height;
        resizeTexture();
    }

    @Override
    public void onRenderedFirstFrame() {
        firstFrameShown = true;
        thumbContainer.setVisibility(GONE);
    }

    @Override
    public void onBackFullscreen() {
        if (smallPlayer != null) smallPlayer.clearFullscreen();
        else clearFullscreen();
    }

    // Full screen.

    @Override
    protected void clickFullscreen() {
        if (smallPlayer != null) smallPlayer.clearFullscreen();
        else if (fullPlayer == null) startWindowFullscreen(getContext(), true, true);
    }

    @Override
    protected void clickBack() {
        if (smallPlayer != null) {
            smallPlayer.clearFullscreen();
        } else {
            Activity activity = CommonUtil.scanForActivity(getContext());
            if (activity != null) activity.onBackPressed();
        }
    }

    /** The full-window copy while it shows, else null; on the copy itself, the copy. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return smallPlayer != null ? this : fullPlayer;
    }

    /**
     * Lays a copy of this player over the activity's content and plays on in it; actionBar and
     * statusBar: hide those while it shows.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (smallPlayer != null) return this;
        if (fullPlayer != null) return fullPlayer;
        Activity activity = CommonUtil.scanForActivity(context);
        ViewGroup content = activity.findViewById(android.R.id.content);
        GSYVideoPlayer full = newCopy(activity);
        full.setId(R.id.full_id);
        full.smallPlayer = this;
        full.ifCurrentIsFullscreen = true;
        cloneParams(this, full);
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showFullAnimation) {
            full.setAlpha(0f);
            full.animate().alpha(1f).setDuration(300).start();
        }
        fullPlayer = full;
        hideBars(activity, actionBar, statusBar);
        if (lockLand && !(autoFullWithSize && videoHeight > videoWidth)) {
            savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        handOver(this, full);
        if (videoAllCallBack != null) videoAllCallBack.onEnterFullscreen(url, title, full);
        return full;
    }

    /** Closes the full-window copy and plays on here. */
    protected void clearFullscreen() {
        GSYVideoPlayer full = fullPlayer;
        if (full == null) return;
        fullPlayer = null;
        handOver(full, this);
        full.removeCallbacks(full.progressTask);
        full.smallPlayer = null;
        if (full.getParent() instanceof ViewGroup) ((ViewGroup) full.getParent()).removeView(full);
        Activity activity = CommonUtil.scanForActivity(getContext());
        if (activity != null) {
            if (hidActionBar) setActionBarShown(activity, true);
            if (hidStatusBar) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (savedOrientation != Integer.MIN_VALUE) activity.setRequestedOrientation(savedOrientation);
        }
        hidActionBar = hidStatusBar = false;
        savedOrientation = Integer.MIN_VALUE;
        if (videoAllCallBack != null) videoAllCallBack.onQuitFullscreen(url, title, this);
    }

    /** Turning to landscape opens full screen, back to portrait closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        // This stub ignores orientationUtils. GSYVideoPlayer enables it again when the screen
        // turns back to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (smallPlayer == null && fullPlayer == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (fullPlayer != null) {
            clearFullscreen();
        }
    }

    private GSYVideoPlayer newCopy(Context context) {
        try {
            // This stub builds the full-window copy through the (Context, AttributeSet)
            // constructor, or else the (Context) one. GSYVideoPlayer builds it through its
            // (Context, Boolean) constructor, passing true for full screen.
            return getClass().getConstructor(Context.class, AttributeSet.class).newInstance(context, null);
        } catch (ReflectiveOperationException e) {
            try {
                return getClass().getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e2) {
                throw new IllegalStateException("no (Context) constructor on " + getClass(), e2);
            }
        }
    }

    /** Copies the video and options onto the full-window copy; subclasses add theirs. */
    protected void cloneParams(GSYVideoPlayer from, GSYVideoPlayer to) {
        to.setUp(from.url, from.cacheWithPlay, from.cachePath, from.title);
        to.mapHeadData = from.mapHeadData;
        to.looping = from.looping;
        to.isTouchWiget = from.isTouchWiget;
        to.rotateViewAuto = from.rotateViewAuto;
        to.lockLand = from.lockLand;
        to.autoFullWithSize = from.autoFullWithSize;
        to.showFullAnimation = from.showFullAnimation;
        to.needLockFull = from.needLockFull;
        to.releaseWhenLossAudio = from.releaseWhenLossAudio;
        to.needShowWifiTip = from.needShowWifiTip;
        to.shrinkImageRes = from.shrinkImageRes;
        to.enlargeImageRes = from.enlargeImageRes;
        to.videoAllCallBack = from.videoAllCallBack;
        to.lockClickListener = from.lockClickListener;
        to.progressListener = from.progressListener;
        to.setVideoBarsIcons();
    }

    /** Moves the manager's events and the picture from one view to the other, with the state. */
    private void handOver(GSYVideoPlayer from, GSYVideoPlayer to) {
        GSYVideoBaseManager m = getGSYVideoManager();
        boolean playing = m.listener() == from;
        to.videoWidth = from.videoWidth;
        to.videoHeight = from.videoHeight;
        to.firstFrameShown = from.firstFrameShown;
        to.setStateAndUi(from.currentState);
        from.removeCallbacks(from.progressTask);
        // The view that a back press out of full screen returns to (ExoFullscreenManager asks).
        m.setLastListener(to == fullPlayer ? from : null);
        if (!playing) return;
        m.setListener(to);
        if (m.getPlayer() != null) m.getPlayer().setDisplay(to.textureView);
        to.resizeTexture();
        to.post(to.progressTask);
    }

    private void hideBars(Activity activity, boolean actionBar, boolean statusBar) {
        if (actionBar) hidActionBar = setActionBarShown(activity, false);
        if (statusBar && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hidStatusBar = true;
        }
    }

    /** Returns whether there was a shown action bar to hide (or one to show). */
    private static boolean setActionBarShown(Activity activity, boolean shown) {
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar == null || bar.isShowing() == shown) return false;
            if (shown) bar.show();
            else bar.hide();
            return true;
        }
        android.app.ActionBar bar = activity.getActionBar();
        if (bar == null || bar.isShowing() == shown) return false;
        if (shown) bar.show();
        else bar.hide();
        return true;
    }
}
