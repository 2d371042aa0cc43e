package app.motion;

import android.view.View;

public abstract class RotationAnimator extends g0.d_2 {
    public abstract void applyRotation(View view, float progress);

    public static class RotationAnimatorImpl extends RotationAnimator {
        /**
         * atan2(y, x) yields radians in (-pi, pi]; for example x = 0, y = 1 adds 90 degrees.
         */
        public void applyRotationAt(View view, float time, double x, double y) {
            // Turn the view along the path direction (x, y), offset by the curve value.
            view.setRotation(a(time) + (float) Math.toDegrees(Math.atan2(y, x)));
        }

        @Override
        public void applyRotation(View view, float progress) {

        }
    }
}
