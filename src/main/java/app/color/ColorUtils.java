/*
 * Resolves theme color attributes through ThemeAttrs and mixes colors with the ColorCompat alpha
 * and compositing helpers. The blend methods build on each other: blendViewColors resolves two
 * attributes, blendWithAlpha scales the overlay's alpha, and blendColors draws the overlay over
 * the base.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import graphics.ColorCompat;

import theme.ThemeAttrs;

/**
 * 颜色与主题属性工具。
 */
public class ColorUtils {

    /**
     * Scales the color's existing alpha rather than replacing it, with integer truncation: alpha
     * 200 with alpha 128 gives 200*128/255 = 100.
     */
    public static int withAlpha(int color, int alpha) {
        return ColorCompat.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    public static int resolveColorAttr(Context context, int attr, int fallback) {
        TypedValue typedValue = ThemeAttrs.resolve(context, attr);
        // A null result from ThemeAttrs means the attribute did not resolve, so the caller's
        // fallback is returned.
        return typedValue != null ? typedValue.data : fallback;
    }

    public static int resolveColorAttrByName(Context context, int attr, String name) {
        return ThemeAttrs.resolveOrThrow(context, attr, name);
    }

    public static int resolveViewColor(View view, int attr) {
        return ThemeAttrs.resolveOrThrow(view, attr);
    }

    public static int resolveViewColorOr(View view, int attr, int fallback) {
        return resolveColorAttr(view.getContext(), attr, fallback);
    }

    public static boolean isLight(int color) {
        return color != Color.TRANSPARENT && ColorCompat.calculateLuminance(color) > 0.5d;
    }

    public static int blendColors(int base, int overlay) {
        return ColorCompat.compositeColors(overlay, base);
    }

    public static int blendWithAlpha(int primary, int overlay, float overlayOpacity) {
        // The opacity multiplies the overlay's own alpha and is rounded: alpha 200 at 0.5 becomes
        // 100 before compositing.
        return blendColors(primary, ColorCompat.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * overlayOpacity)));
    }

    public static int blendViewColors(View view, int primaryAttr, int overlayAttr, float overlayOpacity) {
        return blendWithAlpha(resolveViewColor(view, primaryAttr), resolveViewColor(view, overlayAttr), overlayOpacity);
    }
}
