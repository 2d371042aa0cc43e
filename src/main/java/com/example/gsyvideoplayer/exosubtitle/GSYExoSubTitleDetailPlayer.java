/*
 * An activity that plays one video with SubRip subtitles in a GSYExoSubTitleVideoView. onCreate
 * configures the view through GSYVideoOptionBuilder (URL with request headers, caching, thumbnail
 * and title), sends the fullscreen button through the subtitle-aware fullscreen path, and records
 * the subtitle address in the shared manager. The lifecycle callbacks pause, resume and release
 * whichever player is current: the fullscreen copy when there is one, otherwise the inline view.
 * isPlay becomes true once the video is prepared and gates both release and configuration-change
 * forwarding. isPause follows onPause and onResume.
 */
package com.example.gsyvideoplayer.exosubtitle;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import config.AppConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GSYExoSubTitleDetailPlayer extends AppCompatActivity {

    public GSYExoSubTitleVideoView videoView;

    private OrientationUtils orientationUtils;

    private boolean isPlay;

    private boolean isPause;

    /**
     * Prefers the fullscreen copy, because while it is showing it is the player actually playing.
     */
    private GSYVideoPlayer getCurrentPlayer() {
        if (videoView.getFullWindowPlayer() != null) {
            return videoView.getFullWindowPlayer();
        }
        return videoView;
    }

    /**
     * Only hides the title and back button of the inline view; the fullscreen copy is set up on
     * its own.
     */
    private void hideTopBar() {
        videoView.getTitleTextView().setVisibility(View.GONE);
        videoView.getBackButton().setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Restores portrait before deciding whether the press only leaves fullscreen or also
        // closes the activity.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        // True means a fullscreen player was present and has been asked to exit, so the activity
        // stays open.
        if (ExoFullscreenManager.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded only after the first prepare and while not paused, so rotations before
        // playback or in the background leave the player alone.
        if (isPlay && !isPause) {
            videoView.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gsy_exo_activity_detail_exo_subtitle_player);
        videoView = findViewById(R.id.detail_player);

        // Thumbnail shown over the player before playback; CENTER_CROP fills the area without
        // distortion.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.we_login);
        hideTopBar();
        orientationUtils = new OrientationUtils(this, videoView);
        // Automatic rotation from the sensor is off; orientation changes only through
        // resolveByClick on the fullscreen button.
        orientationUtils.setEnable(false);


        String videoUrl = AppConstants.resourceHost + "/video/a.mp4";
        // These headers go with the video request through setMapHeadData.
        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");
        header.put("allowCrossProtocolRedirects", "true");

        // build(videoView) applies every option below to the inline view in one step.
        new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(videoUrl)
                .setMapHeadData(header)
                .setCacheWithPlay(true)
                .setCachePath(new File(TrStatic.videoCacheDir))
                .setVideoTitle("测试视频")


                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // Set on the first prepare; until then onDestroy skips release and
                        // onConfigurationChanged forwards nothing.
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // Returns to portrait whenever fullscreen closes, whatever closed it.
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }

                }).setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {

                    }
                })
                .setGSYVideoProgressListener(new GSYVideoProgressListener() {
                    @Override
                    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {

                    }
                })
                .build(videoView);



        videoView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates first, then opens the subtitle fullscreen so the copy is registered for
                // cue callbacks.
                orientationUtils.resolveByClick();
                videoView.startSubtitleFullscreen(GSYExoSubTitleDetailPlayer.this, true, true);
            }
        });

        String subtitle2 = AppConstants.resourceHost + "/video/subtitle2.srt";

        // Only stores the address in the shared manager; it applies to the first player manager
        // created after this call.
        videoView.loadSubtitle(subtitle2);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release is skipped when the video never prepared.
        if (isPlay) {
            getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    protected void onPause() {
        // The player is paused before the activity pauses; isPause is set last so
        // onConfigurationChanged stops forwarding from here on.
        getCurrentPlayer().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        // Resumes without seeking; clearing isPause lets configuration changes reach the player
        // again.
        getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPause = false;
    }

}
