package com.example.threelibrary.util;

import android.content.Context;

/** Converts between dp and pixels with the screen density of the given context. */
public final class DensityUtil {
    private DensityUtil() {
    }

    /** Pixels for the given dp, rounded to the nearest whole pixel. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
