/*
 * Uses AppConfig's app-wide context, so no activity is needed; while that context is null the call
 * does nothing.
 */
package com.example.threelibrary.util;

import android.widget.Toast;

import com.example.threelibrary.AppConfig;

/** A short toast of a string resource. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(int resId) {
        if (AppConfig.context != null) {
            Toast.makeText(AppConfig.context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
