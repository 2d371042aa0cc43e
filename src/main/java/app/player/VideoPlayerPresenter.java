/*
 * Drives a danmaku video player inside a supplied root view. bind stores the root and URL,
 * configures the player and keeps the screen on. The lifecycle methods forward pause, resume,
 * configuration changes and release to the full-window player while one exists, and to the inline
 * player otherwise. isPlaying, set by the prepared callback, and isPaused, set by onPause and
 * onResume, decide whether rotation is handled and whether the active player is released. bind
 * must run before the other methods, since they all dereference player.
 */
package app.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.gsyvideoplayer.video.DanmakuVideoPlayer;
import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayerPresenter extends BaseView {


    public DanmakuVideoPlayer player;
    private OrientationUtils orientationUtils;
    private String videoUrl = "";

    private boolean isPlaying=false;

    private boolean isPaused=false;

    private View rootView2;

    private int seekPosition =0;

    public VideoPlayerPresenter(Activity activity) {
        super(activity);
    }

    private GSYVideoPlayer getActivePlayer() {
        // Prefers the full-screen player while it exists, so pause, resume and release act on the
        // player currently on screen.
        return (player.getFullWindowPlayer() != null) ? player.getFullWindowPlayer() : player;
    }

    private void hideTitleAndBack() {
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
    }



    public void bind(View rootView,String videoUrl) {
        this.rootView2=rootView;

        this.videoUrl = videoUrl;
        setupPlayer();
        //默认常亮
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    public void setupPlayer() {
        // Looks the player up inside the bound root, not the activity, so rootView2 must already
        // be set by bind.
        player = rootView2.findViewById(R.id.danmaku_player);
        player.setDanmakuSeparator(keySeparator);
        player.setShrinkImageRes(R.drawable.gsy_custom_shrink);
        player.setEnlargeImageRes(R.drawable.gsy_custom_enlarge);

        // With a null URL the player is still configured, but it is given no source.
        if (videoUrl != null) {
            player.setUp(videoUrl, true, new File(TrStatic.videoCacheDir), "测试视频");
        }

        ImageView thumbImageView = new ImageView(activity);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbImageView.setImageResource(R.drawable.we_login);

        hideTitleAndBack();

        orientationUtils = new OrientationUtils(activity, player);
        // Created disabled, yet it is still passed to onConfigurationChanged and released in
        // release.
        orientationUtils.setEnable(false);


        Map<String, String> header = new HashMap<>();
        Map<String, String> commonHeaders = TrStatic.getCommonHeaders();
        commonHeaders.put("nihao","nihao");
        player.setMapHeadData(commonHeaders);
        player.setIsTouchWiget(true);
        player.setRotateViewAuto(false);
        player.setLockLand(false);
        player.setShowFullAnimation(false);
        player.setNeedLockFull(true);
        player.setReleaseWhenLossAudio(false);
        player.setDanmaKuShow(false);
        player.setLooping(true);
        player.setNeedShowWifiTip(false);
        player.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Only this callback sets isPlaying; nothing in this class sets it back to false.
                isPlaying = true;
            }
        });
    }


    public void backToProtVideo() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
    }

    // 屏幕旋转的处理
    public void onConfigurationChanged(Configuration newConfig) {

        // Does nothing before the video has prepared or while it is paused.
        if(isPlaying && !isPaused){
            // config change , like rotate
            player.onConfigurationChanged(activity, newConfig, orientationUtils, true, true);
        }
  }

    // 释放视频播放
    public void release() {
        // The active player is released only after preparation; the inline player is released in
        // every case.
        if (isPlaying) {
            getActivePlayer().release();
        }
        player.release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }

    }


    public interface VideoListener {
    }

    /**
     * Pauses whichever player is active and records that state for onConfigurationChanged.
     */
    public void onPause() {

        getActivePlayer().onVideoPause();
        isPaused = true;
    }

    public void onResume() {

        getActivePlayer().onVideoResume();
        isPaused = false;
    }


    public void setVideoListener(VideoPlayerPresenter.VideoListener listener) {
    }
}
