package com.belsatra.futuremail.util;

import android.view.View;

import com.example.threelibrary.util.TrStatic;

import org.xutils.http.RequestParams;

/**
 * The app's helpers as the older screens (the mail tab pages) call them; each is the base
 * library's TrStatic helper under its older name.
 */
public final class Static {
    private Static() {
    }

    /** Sends a GET request; the callback gets the cached copy (1) and the network answer (2). */
    public static void getWebData(RequestParams params, TrStatic.HttpCallback callback) {
        TrStatic.requestGet(params, callback);
    }

    public static int dip2px(int dp) {
        return TrStatic.dpToPx(dp);
    }

    public static int getStatuBarHeight() {
        return TrStatic.getStatusBarHeight();
    }

    /** Pads the view's top by the status bar height. */
    public static void setBarPadding(View view) {
        TrStatic.applyStatusBarPadding(view);
    }

    /** A toast shown only in debug builds. */
    public static void Dtoast(String message) {
        TrStatic.showDebugToast(message);
    }

    /** Whether both values have the same JSON form. */
    public static boolean ObjectEqualsString(Object a, Object b) {
        return TrStatic.jsonEquals(a, b);
    }
}
