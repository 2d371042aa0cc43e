// Stand-in for EasyFloat (the float window library, imported here as floatwindow.FloatWindow, is
// not served). A float window is the given layout laid over the activity's content view, found
// again by its tag: it can be dragged (and then moved to the nearer side), hidden, shown again and
// dismissed; the callbacks hear each of these. Animators and the edit-text mode are not supported.
package floatwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import floatenums.ShowPattern;
import floatenums.SidePattern;
import floatinterfaces.OnFloatCallbacks;
import floatinterfaces.OnInvokeView;

public class FloatWindow {
    private static final Map<String, Builder> windows = new HashMap<>();

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** The float window's layout view, or null when there is none (or its activity is gone). */
    public static View getView(String tag) {
        Builder b = windows.get(tag);
        if (b != null && (b.activity.isFinishing() || b.activity.isDestroyed())) {
            windows.remove(tag);
            return null;
        }
        return b == null ? null : b.view;
    }

    public static void show(String tag) {
        Builder b = windows.get(tag);
        if (b != null && b.view.getVisibility() != View.VISIBLE) {
            b.view.setVisibility(View.VISIBLE);
            if (b.callbacks != null) b.callbacks.show(b.view);
        }
    }

    public static void hide(String tag) {
        Builder b = windows.get(tag);
        if (b != null && b.view.getVisibility() == View.VISIBLE) {
            b.view.setVisibility(View.GONE);
            if (b.callbacks != null) b.callbacks.hide(b.view);
        }
    }

    public static void dismiss(String tag) {
        Builder b = windows.remove(tag);
        if (b != null) {
            if (b.view.getParent() instanceof ViewGroup) ((ViewGroup) b.view.getParent()).removeView(b.view);
            if (b.callbacks != null) b.callbacks.dismiss();
        }
    }

    public static class Builder {
        final Activity activity;
        View view;
        OnFloatCallbacks callbacks;
        private int layoutId;
        private OnInvokeView invokeView;
        private SidePattern sidePattern = SidePattern.DEFAULT;
        private String tag = "default";
        private boolean dragEnable = true, matchWidth, matchHeight;
        private int gravity = Gravity.TOP | Gravity.START, offsetX, offsetY;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        /** Only CURRENT_ACTIVITY exists here. */
        public Builder setShowPattern(ShowPattern pattern) {
            return this;
        }

        public Builder setSidePattern(SidePattern pattern) {
            this.sidePattern = pattern;
            return this;
        }

        public Builder setTag(String tag) {
            if (tag != null) this.tag = tag;
            return this;
        }

        public Builder setDragEnable(boolean enable) {
            this.dragEnable = enable;
            return this;
        }

        /** No soft-keyboard handling here: the value is not used. */
        public Builder hasEditText(boolean hasEditText) {
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setMatchParent(boolean width, boolean height) {
            this.matchWidth = width;
            this.matchHeight = height;
            return this;
        }

        /** Animations are not supported: pass null. */
        public Builder setAnimator(Object animator) {
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public void show() {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null || windows.containsKey(tag) && getView(tag) != null) {
                if (callbacks != null) callbacks.createdResult(false, "float window not created: " + tag, null);
                return;
            }
            view = LayoutInflater.from(activity).inflate(layoutId, content, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    matchWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    matchHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    gravity);
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
            content.addView(view, lp);
            windows.put(tag, this);
            if (invokeView != null) invokeView.invoke(view);
            if (dragEnable) view.setOnTouchListener(new Dragger());
            if (callbacks != null) {
                callbacks.createdResult(true, null, view);
                callbacks.show(view);
            }
        }

        private class Dragger implements View.OnTouchListener {
            private float lastX, lastY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (callbacks != null) callbacks.touchEvent(v, e);
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = e.getRawX();
                        lastY = e.getRawY();
                        moved = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        v.setTranslationX(v.getTranslationX() + e.getRawX() - lastX);
                        v.setTranslationY(v.getTranslationY() + e.getRawY() - lastY);
                        lastX = e.getRawX();
                        lastY = e.getRawY();
                        moved = true;
                        if (callbacks != null) callbacks.drag(v, e);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved) return false;
                        if (sidePattern == SidePattern.RESULT_HORIZONTAL && v.getParent() instanceof View) {
                            int parentWidth = ((View) v.getParent()).getWidth();
                            float centre = v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
                            float target = centre < parentWidth / 2f ? -v.getLeft() : parentWidth - v.getWidth() - v.getLeft();
                            v.setTranslationX(target);
                        }
                        if (callbacks != null) callbacks.dragEnd(v);
                        return true;
                    default:
                        return false;
                }
            }
        }
    }
}
