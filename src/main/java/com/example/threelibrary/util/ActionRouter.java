package com.example.threelibrary.util;

import android.content.Intent;
import android.os.Bundle;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.model.Dialog;
import com.example.threelibrary.model.SuperBean;

/**
 * Routes to the app's screens by class name, so that the base library needs no compile-time link to
 * the app's own screens.
 */
public class ActionRouter {
    /** The home screen that the launcher opens. */
    public static final String mainTarget = "com.belsatra.futuremail.HomeActivity";
    /** The screen that hosts fragments by frame code ("Frame_Key"). */
    public static final String FRAME = "com.belsatra.futuremail.ForFrameActivity";
    static final String LAUNCHER = "com.example.threelibrary.BeginActivity";
    static final String PLAYER = "com.example.threelibrary.Music.Mp3Activity";
    static final String WEB = "com.example.JustWebViewActivity";
    static final String UNI_WEB = "com.example.UniWebViewActivity";
    static final String PUBLISH = "com.example.threelibrary.circle.PublichCircleActivity";
    /** What a tap says when its screen is not in this version (ForFrameActivity's words). */
    static final String MISSING_PAGE = "缺少页面，请联系管理员";

    public static Intent withTarget(Intent intent, String target) {
        return intent.setClassName(AppConfig.app, target);
    }

    private static void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.app.startActivity(intent);
    }

    /** Opens the screen that hosts the fragment of a frame code (ForFrameActivity's "Frame_Key"). */
    public static void open(int frame, Bundle bundle) {
        Intent intent = withTarget(new Intent(), FRAME).putExtras(bundle);
        intent.putExtra("Frame_Key", frame);
        start(intent);
    }

    /** Opens a user's space (frame 2011). */
    public static void openUser(SuperBean user) {
        Bundle bundle = new Bundle();
        bundle.putString("queryUuid", user.getUuid());
        open(2011, bundle);
    }

    /** Opens the music player on what is playing. */
    public static void openPlayer() {
        start(withTarget(new Intent(), PLAYER));
    }

    /** Starts the app again from its launcher, clearing every open screen. */
    public static void restartApp(Object from) {
        start(withTarget(new Intent(), LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The positive button of a server dialog of type 2002: it closes the dialog, nothing more. */
    public static void handleDialog(Dialog dialog) {
    }

    /** Opens a web page; the intent carries "webUrl" and "title"/"titleBar". */
    public static void startWebActivity(Intent intent) {
        start(withTarget(intent, WEB));
    }

    /** Opens an H5 app page; the bundle carries its "webUrl". */
    public static void openUniWebView(Bundle bundle) {
        start(withTarget(new Intent(), UNI_WEB).putExtras(bundle));
    }

    /**
     * The circle picker, which answers with event 10008 carrying the chosen LunBoItemBean. This
     * version holds no such screen, so the tap only says so, as ForFrameActivity does for a page
     * that it lacks.
     */
    public static void selectCircle() {
        TrStatic.showToast(MISSING_PAGE);
    }

    /** Opens the circle post screen; the intent's extras say which circle and whether one must be chosen. */
    public static void openPublish(Intent intent) {
        start(withTarget(intent, PUBLISH));
    }

    /** The "my village" list of the profile screen: not in this version either (see selectCircle). */
    public static void openCunList(Bundle extras) {
        TrStatic.showToast(MISSING_PAGE);
    }
}
