// Stand-in for ViewPagerIndicator's ScrollBar (com.shizhefei is not served): draws the mark under
// the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

public interface ScrollBar {
    void draw(Canvas canvas, int left, int right, int bottom);
}
