// Stand-in for GSYVideoPlayer (not served): turns the activity between portrait and landscape for
// a player, on a click (resolveByClick) and, while enabled and the player rotates automatically,
// with the device's sensor.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private final GSYBaseVideoPlayer player;
    private final OrientationEventListener listener;
    /** 0 portrait, 1 landscape, as this class last set it. */
    private int screenType;
    private boolean enable = true;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        this.activity = activity;
        this.player = player;
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN || !player.isRotateViewAuto()) return;
                if ((degrees < 20 || degrees > 340) && screenType != 0) {
                    setScreen(0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (degrees > 250 && degrees < 290 && screenType != 1) {
                    setScreen(1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (degrees > 70 && degrees < 110 && screenType != 1) {
                    setScreen(1, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        };
        listener.enable();
    }

    private void setScreen(int type, int orientation) {
        screenType = type;
        activity.setRequestedOrientation(orientation);
    }

    /** Turns the sensor listening on or off. */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) listener.enable();
        else listener.disable();
    }

    public boolean isEnable() {
        return enable;
    }

    /** Portrait to landscape and back, as the full-screen button asks. */
    public void resolveByClick() {
        if (screenType == 0) setScreen(1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else setScreen(0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Back to portrait if this class turned the screen; returns how long to wait for that (ms). */
    public int backToProtVideo() {
        if (screenType == 0) return 0;
        setScreen(0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return 500;
    }

    public void releaseListener() {
        listener.disable();
    }
}
