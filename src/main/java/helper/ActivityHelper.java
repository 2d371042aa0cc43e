/*
 * Wraps a screen's content in a FrameLayout that drives a ViewDragHelper from the left edge.
 * onActivityCreate makes the window transparent and builds the layout. onPostCreate then moves the
 * decor view's first child into it and puts the layout back in that child's place. While a drag is
 * in progress, the helper's callbacks clamp the content between 0 and the layout's width. On
 * release the content settles either fully open or back to 0. computeScroll steps the settling
 * animation, and the screen is finished once the content reaches the full width.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Swipe-back for a screen: dragging from the left edge moves the screen with the finger, and letting
 * go past a third of the width (or with a fling to the right) closes it. onActivityCreate runs in
 * onCreate, onPostCreate once the content is set.
 */
public class ActivityHelper {
    private final Activity activity;
    /**
     * Stays null until onActivityCreate runs; onPostCreate creates it itself when that call was
     * skipped.
     */
    private SwipeLayout swipeLayout;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        // The screen behind shows through as the content slides right, so the window itself must
        // not paint a colour.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        swipeLayout = new SwipeLayout(activity);
    }

    /** Moves the window's content into the swipe layout. */
    public void onPostCreate() {
        if (swipeLayout == null) {
            onActivityCreate();
        }
        // A layout that already has a parent has already taken the content, so a second call
        // returns instead of wrapping the layout inside itself.
        if (swipeLayout.getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null) {
            return;
        }
        // Because the window is transparent, content without its own background gets the theme's
        // windowBackground, or white when the theme gives none; otherwise the sliding content
        // would be see-through.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        if (content.getBackground() == null) {
            content.setBackgroundResource(a.getResourceId(0, android.R.color.white));
        }
        a.recycle();
        // A view can have only one parent, so the content leaves the decor view before the swipe
        // layout takes it and takes its place.
        decor.removeView(content);
        swipeLayout.addView(content);
        decor.addView(swipeLayout);
    }

    private class SwipeLayout extends FrameLayout {
        private final ViewDragHelper dragHelper;

        SwipeLayout(Context context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Touching the content directly never starts a drag; only an edge drag,
                    // through onEdgeDragStarted, captures it.
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    if (getChildCount() > 0) {
                        dragHelper.captureChildView(getChildAt(0), pointerId);
                    }
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // Keeps the content between 0 and the width: with a width of 1080, a left of
                    // -40 becomes 0 and a left of 1200 becomes 1080.
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    // With a width of 1080 the threshold is 360 (integer division). A release at
                    // 400 closes, a release at 300 moving left returns, and any rightward velocity
                    // closes even at 10.
                    boolean close = xvel > 0 || child.getLeft() > getWidth() / 3;
                    dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                    // Starts the redraw loop in which computeScroll advances the settling
                    // animation.
                    invalidate();
                }

                @Override
                public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                    // getWidth() > 0 keeps a not-yet-measured layout (0 >= 0) from finishing. The
                    // isFinishing check keeps the later position reports at full width from
                    // calling finish again. The exit animation is turned off because the content
                    // has already slid away.
                    if (getWidth() > 0 && left >= getWidth() && !activity.isFinishing()) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepting lets an edge drag take the gesture from the child views, and returning
            // true from onTouchEvent keeps the rest of the gesture coming here.
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            // Each frame moves the settling view one step, and redrawing continues until the
            // helper reports that it has stopped.
            if (dragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            }
        }
    }
}
