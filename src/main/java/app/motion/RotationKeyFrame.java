/*
 * Subclass of h_2 that adds no members of its own.
 */
package app.motion;

import androidx.constraintlayout.motion.widget.h_2;

public class RotationKeyFrame extends h_2 {
}
