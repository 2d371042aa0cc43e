// Stand-in for ViewPagerIndicator's Indicator (com.shizhefei is not served): a tab bar whose tabs
// come from an IndicatorViewPager adapter; the selected tab is styled by the transition listener
// and underlined by the scroll bar.
package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {
    /** Styles a tab: selectPercent 1 for the selected tab, 0 for the others. */
    interface OnTransitionListener {
        void onTransition(View tab, int position, float selectPercent);
    }

    interface OnItemSelectedListener {
        void onItemSelected(View tab, int position);
    }

    /** Makes the view of one tab (reusing convertView when it is given). */
    interface TabViewProvider {
        View getView(int position, View convertView, android.view.ViewGroup container);
    }

    void setOnTransitionListener(OnTransitionListener listener);

    void setScrollBar(ScrollBar scrollBar);

    void setTabs(int count, TabViewProvider provider);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int position);

    int getCurrentItem();
}
