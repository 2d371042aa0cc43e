package com.example.threelibrary.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.w_2;

/**
 * An image view that, while maskable, tints its drawable gray with a multiply filter when pressed
 * and clears the tint when released.
 */
public class MaskableImageView extends AppCompatImageView {

    private boolean maskable;

    private void applyMask(boolean applyMask) {
        if (applyMask) {
            Drawable d = getDrawable();
            if (d != null) {
                d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                w_2.g0(this);
            }
        } else {
            Drawable d = getDrawable();
            if (d != null) {
                d.clearColorFilter();
                w_2.g0(this);
            }
        }
    }

    public void setEnabledMaskable(boolean on) {
        // Switching masking either way clears any current tint, so a view turned off mid-press
        // does not stay gray.
        maskable = on;
        Drawable d = getDrawable();
        if (d != null) {
            d.clearColorFilter();
            w_2.g0(this);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Press changes leave the drawable untouched unless masking was enabled.
        if (maskable)
            applyMask(pressed);
    }

    protected MaskableImageView() {
        super(null);
    }
}
