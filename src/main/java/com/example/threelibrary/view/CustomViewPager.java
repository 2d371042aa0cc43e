/*
 * A ViewPager that lets nested, horizontally scrollable children take a sideways drag before it
 * pages, and whose swiping can be switched off. On each move, onInterceptTouchEvent measures the
 * drag from the down position held in lastX. It then walks the views under the finger with
 * canScrollRecursive. If any visible child there can scroll in that direction, the pager leaves
 * the event to the child. A second finger going down, or the switch being off, also stops
 * interception. With the switch off, onTouchEvent swallows touches without paging.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

/**
 * 自定义的ViewPager控件
 *
 */
public class CustomViewPager extends ViewPager {

    /**
     * 手指触屏的时候的X坐标
     */
    private float lastX;

    /**
     * 设置是否可以扫描滚动的开关，true:可以扫描滚动，false:不可扫描滚动
     */
    private boolean scanScrollEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是该ViewPager还是其子控件来处理滑动
     *
     * @param v      要判断的View
     * @param dx     X轴每次滑动的距离
     * @param x      滑动后的位置的X坐标（相对于v的左边）
     * @param y      滑动后的位置的y坐标（相对于v的顶边）
     * @return 是否有子View处理此次滑动，true：子控件处理滑动， false：ViewPager自身处理滑动
     */
    protected final boolean canScrollRecursive(View v, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // 获取该ViewGroup滑动后的位置
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();

            // 遍历其子控件
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View child = group.getChildAt(i);

                // 判断子控件是否可以处理此次滑动
                final int childLeft = child.getLeft();
                final int childTop = child.getTop();
                final int childRight = child.getRight();
                final int childBottom = child.getBottom();
                // The hit test includes the left and top edges but excludes right and bottom, so a
                // point on a shared border belongs to one child only.
                if (x + scrollX >= childLeft
                        && x + scrollX < childRight
                        && y + scrollY >= childTop
                        && y + scrollY < childBottom
                        && child.getVisibility() == View.VISIBLE) {

                    // 如果对应某子控件可以处理此次滑动，则向子控件传递滑动
                    if (ViewCompat.canScrollHorizontally(child, -dx)
                            || canScrollRecursive(child, dx, (x + scrollX)
                            - childLeft, (y + scrollY) - childTop)) {
                        return true;
                    }
                }
            }
        }
        // 没有任子控件可以处理此次滑动，由ViewPager自己处理滑动
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        float x = ev.getX();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Position of the pointer that went down; every move's dx is measured from here,
                // and moves do not update it.
                lastX = MotionEventCompat.getX(ev, MotionEventCompat.getActionIndex(ev));
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The drag is truncated to whole pixels, so a drift under one pixel gives dx 0.
                Boolean childCanScroll = canScrollRecursive(this,
                        (int) (x - lastX), (int) x, (int) y);

                // 判断是否得继续滚动，false则不继续滚动
                if (childCanScroll) {
                    return false;
                }
                break;
            }
        }

        if (MotionEvent.ACTION_POINTER_DOWN == ((ev.getAction() & MotionEvent.ACTION_MASK))) {
            return false;
        }

        if (!scanScrollEnabled) {
            return false;
        }

        // The stock paging logic decides only when no child claimed the move and swiping is on.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scanScrollEnabled) {
            return super.onTouchEvent(ev);
        }
        // With swiping off, touches are consumed here rather than passed on to the views behind
        // the pager.
        return true;
    }

    /**
     * 设置是否可以扫描滚动
     *
     * @param scanScrollEnabled true:可以扫描滚动，false:不可扫描滚动
     */
    public void setScanScroll(boolean scanScrollEnabled) {
        // Read on every touch, so the change takes effect from the next event.
        this.scanScrollEnabled = scanScrollEnabled;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
