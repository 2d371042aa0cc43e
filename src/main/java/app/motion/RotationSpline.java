package app.motion;

import android.view.View;

public abstract class RotationSpline extends g0.e_2 {
    public abstract void applyRotation(View view, float progress);

    public static class RotationSplineImpl extends RotationSpline {
        public void applyRotationAt(View view, float time, double x, double y) {
            // Turn the view along the path direction (x, y), offset by the spline value.
            view.setRotation(a(time) + (float) Math.toDegrees(Math.atan2(y, x)));
        }

        /**
         * Leaves the view untouched; only applyRotationAt sets rotation, because it has the path
         * direction.
         */
        @Override
        public void applyRotation(View view, float progress) {

        }
    }
}
