// Stand-in for SuperButton (com.allen.library is not served): a Button whose rounded background
// (solid, normal and pressed colours, stroke) is built by setUseShape() from the colours set.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SuperButton extends Button {
    private Integer solidColor, normalColor, pressedColor, strokeColor;

    public SuperButton(Context context) {
        this(context, null);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperButton setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public SuperButton setShapeSelectorNormalColor(int color) {
        normalColor = color;
        return this;
    }

    public SuperButton setShapeSelectorPressedColor(int color) {
        pressedColor = color;
        return this;
    }

    public SuperButton setShapeStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    /** Applies the shape: pressed colour while pressed, else the normal (or solid) colour. */
    public SuperButton setUseShape() {
        StateListDrawable states = new StateListDrawable();
        if (pressedColor != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor));
        }
        states.addState(new int[]{}, shape(normalColor != null ? normalColor : solidColor));
        setBackground(states);
        return this;
    }

    private GradientDrawable shape(Integer color) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(4 * density);
        if (color != null) d.setColor(color);
        if (strokeColor != null) d.setStroke(Math.max(1, (int) density), strokeColor);
        return d;
    }
}
