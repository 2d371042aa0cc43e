/*
 * Image view that can darken its drawable while it is pressed. setEnabledMaskable turns this on or
 * off and clears any current tint. Then setPressed calls applyMask, which multiplies the drawable
 * with gray on press and removes the filter on release.
 */
package com.belsatra.futuremail.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

public class MaskableImageView extends AppCompatImageView {
    private boolean enabledMaskable;

    /**
     * Does nothing when no drawable is set; otherwise it requests a redraw on the next animation
     * frame so the change shows.
     */
    private void applyMask(boolean masked) {
        if (masked) {
            Drawable drawable = this.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            Drawable drawable = this.getDrawable();
            if (drawable != null) {
                drawable.clearColorFilter();
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * Clearing the filter here means that turning masking off while the view is pressed does not
     * leave the image gray.
     */
    public void setEnabledMaskable(boolean maskable) {
        this.enabledMaskable = maskable;
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            drawable.clearColorFilter();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (this.enabledMaskable) {
            this.applyMask(pressed);
        }
    }

    protected MaskableImageView() {
        super(null);
    }

    public MaskableImageView(Context context) {
        super(context);
    }

    public MaskableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
