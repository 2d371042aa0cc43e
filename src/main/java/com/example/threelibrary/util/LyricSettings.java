package com.example.threelibrary.util;

import android.graphics.Color;

/** How the player shows lyrics: the text size (sp) and the colour of the line being sung. */
public final class LyricSettings {
    private LyricSettings() {
    }

    public static float getTextSize() {
        return 16f;
    }

    public static int getHighLightColor() {
        return Color.parseColor("#FF4081");
    }
}
