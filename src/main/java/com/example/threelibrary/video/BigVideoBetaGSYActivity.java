/*
 * Plays a single video full screen. onCreate reads the address from the launch extras, or falls
 * back to a fixed stream address. It then binds a VideoPlayerPresenter to the layout's parent
 * view, wires the close button to finish the screen, and finally calls the onVideoSetup hook that
 * subclasses override. The lifecycle, configuration and back-press callbacks forward to the
 * presenter only while it is non-null. onDestroy releases the presenter and clears it, so later
 * callbacks skip it.
 */
package com.example.threelibrary.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;

import app.player.VideoPlayerPresenter;

public class BigVideoBetaGSYActivity extends BaseActivity {

    public VideoPlayerPresenter videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_beta_gsy_video);
        immersionEnabled = false;
        setupActivity(this);
        String videoUrl = extras.getString("videoUrl");
        if (videoUrl == null)
            videoUrl = "https://iqiyi.cdn9-okzy.com/20200226/6696_18774bfa/1000k/hls/index.m3u8";
        // The chosen address, including the default, always passes through fullImageUrl before it
        // reaches the player.
        // A downloaded video's file path is played as it is.
        if (!new java.io.File(videoUrl).isFile())
            videoUrl = TrStatic.fullImageUrl(videoUrl);
        View root = findViewById(R.id.parent);
        videoPlayer = new VideoPlayerPresenter(activity);
        videoPlayer.bind(root, videoUrl);
        LinearLayout videoWrap = findViewById(R.id.video_wrap);

        videoPlayer.setVideoListener(new VideoPlayerPresenter.VideoListener() {
        });
        findSuperTextView(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last, so an override can already look up the bound views and the player.
        onVideoSetup();
    }

    /**
     * Empty hook for subclasses, called once at the end of onCreate.
     */
    public void onVideoSetup(){

    }

    @Override
    protected void onResume() {
        if (videoPlayer != null)
            videoPlayer.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (videoPlayer != null)
            videoPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.release();
            // Cleared so that a callback arriving after destroy sees null and leaves the released
            // player alone.
            videoPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (videoPlayer != null) {
            videoPlayer.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (videoPlayer != null) {
            // The presenter is told first, before the superclass handles the back press.
            videoPlayer.backToProtVideo();
        }
        super.onBackPressed();
    }
}
