// Stand-in for ViewPagerIndicator's FixedIndicatorView (com.shizhefei is not served): a row of
// tabs sharing the width equally; tapping a tab selects it and tells the listener.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class FixedIndicatorView extends LinearLayout implements Indicator {
    private OnTransitionListener transitionListener;
    private OnItemSelectedListener itemSelectedListener;
    private ScrollBar scrollBar;
    private int current;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        restyle();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void setTabs(int count, TabViewProvider provider) {
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View tab = provider.getView(i, old, this);
            if (tab != old) {
                if (old != null) removeViewAt(i);
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                lp.gravity = Gravity.CENTER;
                addView(tab, i, lp);
            }
            final int position = i;
            tab.setOnClickListener(v -> {
                setCurrentItem(position);
                if (itemSelectedListener != null) itemSelectedListener.onItemSelected(v, position);
            });
        }
        while (getChildCount() > count) removeViewAt(getChildCount() - 1);
        if (current >= count) current = Math.max(0, count - 1);
        restyle();
    }

    @Override
    public void setCurrentItem(int position) {
        current = position;
        restyle();
    }

    @Override
    public int getCurrentItem() {
        return current;
    }

    private void restyle() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == current);
            // This only ever passes 0 or 1, so a tab's style jumps during a swipe.
            // ViewPagerIndicator instead reports fractions while the pager scrolls, so its tab
            // styles blend gradually.
            if (transitionListener != null) transitionListener.onTransition(tab, i, i == current ? 1f : 0f);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar != null && current < getChildCount()) {
            View tab = getChildAt(current);
            scrollBar.draw(canvas, tab.getLeft(), tab.getRight(), getHeight());
        }
    }
}
