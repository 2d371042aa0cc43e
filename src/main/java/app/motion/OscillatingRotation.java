/*
 * Rotates a view by a computed value plus the angle of a path direction. computeRotation passes
 * progress and the inherited array g to a.c, then reads g[1] and g[2]. When g[1] is zero it clears
 * h and returns g[2] unchanged. The nested class reports h from both of its methods.
 */
package app.motion;

import android.view.View;

import g0.f_2;

public abstract class OscillatingRotation extends f_2 {

    public float computeRotation(float progress, long time, View view, g0.c_2 keyCache) {
        a.c(progress, this.g);
        float slope = this.g[1];
        if (slope == 0) {
            this.h = false;
            return this.g[2];
        }
        if (Float.isNaN(this.j)) {
            throw null;
        } else {
            // Adds the time since i, treated as nanoseconds and scaled by g[1], then wraps by
            // modulo 1.0; e.g. 0.5 + 0.5e9 ns × 1e-9 × 2 = 1.5, which becomes 0.5.
            this.j = (float) ((this.j + (time - this.i) * 1e-9 * slope) % 1.0);
            throw null;
        }
    }



    public abstract boolean isRunning(View view, float time, long now, g0.c_2 keyCache);

    public static class OscillatingRotationImpl extends OscillatingRotation {
        public boolean applyRotationAt(View view, g0.c_2 keyCache, float time, long now, double x, double y) {
            // Turn the view along the path direction (x, y), offset by the computed value.
            view.setRotation(computeRotation(time, now, view, keyCache) + (float) Math.toDegrees(Math.atan2(y, x)));
            return this.h;
        }

        @Override
        public boolean isRunning(View view, float time, long now, g0.c_2 keyCache) {
            return this.h;
        }
    }
}
