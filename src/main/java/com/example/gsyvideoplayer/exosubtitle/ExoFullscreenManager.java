/*
 * A single shared video manager whose player manager is a SubtitlePlayerManager, built from the
 * subtitle address held in `subtitle` at the moment createPlayerManager runs. That player manager
 * copies the address when it is constructed, so a later change reaches only player managers
 * created afterwards. handleBackPressed checks whether a view with the fullscreen id is in the
 * activity's content view. If one is, it hides the navigation keys, asks the last listener to
 * leave fullscreen and reports the back press as handled.
 */
package com.example.gsyvideoplayer.exosubtitle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class ExoFullscreenManager extends GSYVideoBaseManager {

    @SuppressLint("StaticFieldLeak")
    private static ExoFullscreenManager instance;

    public final static int smallId = R.id.small_id;
    public final static int fullId = R.id.full_id;


    /** The SubRip subtitles' address for the videos this manager prepares (loadSubtitle sets it). */
    String subtitle;

    /**
     * Private so that getInstance is the only way to create the manager; init() prepares the base
     * manager's state.
     */
    private ExoFullscreenManager() {
        init();
    }

    @Override
    protected BasePlayerManager createPlayerManager() {
        // Reads `subtitle` now, so the value set by loadSubtitle before this call is the one the
        // media items will carry.
        return new SubtitlePlayerManager(subtitle);
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized ExoFullscreenManager getInstance() {
        if (instance == null) {
            instance = new ExoFullscreenManager();
        }
        return instance;
    }


    /**
     * Returns true when a fullscreen player was found and told to exit, and false when the caller
     * should go on with normal back handling.
     */
    public static boolean handleBackPressed(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        ViewGroup decorView = activity.findViewById(android.R.id.content);
        // The fullscreen player is added to the content view under fullId, so finding that id
        // means fullscreen is showing.
        if (decorView.findViewById(fullId) != null) {
            CommonUtil.hideNavKey(context);
            if (ExoFullscreenManager.getInstance().lastListener() != null) {
                ExoFullscreenManager.getInstance().lastListener().onBackFullscreen();
            }
            return true;
        }
        return false;
    }
}
