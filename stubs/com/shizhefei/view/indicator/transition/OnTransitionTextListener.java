// Stand-in for ViewPagerIndicator's OnTransitionTextListener (com.shizhefei is not served): gives
// a tab's text the selected or the unselected colour and size.
package com.shizhefei.view.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    private int selectColor = 0xFF000000, unSelectColor = 0xFF888888;
    private float selectSize = -1, unSelectSize = -1;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /** Sizes in sp. */
    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    @Override
    public void onTransition(View tab, int position, float selectPercent) {
        if (!(tab instanceof TextView)) return;
        TextView text = (TextView) tab;
        // The colour switches at the halfway mark, whereas ViewPagerIndicator's listener blends
        // the two colours by selectPercent. With the 0 or 1 that FixedIndicatorView passes in,
        // both give the same colour.
        text.setTextColor(selectPercent >= 0.5f ? selectColor : unSelectColor);
        if (selectSize > 0) {
            float size = unSelectSize + (selectSize - unSelectSize) * selectPercent;
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
