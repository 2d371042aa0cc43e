package display;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Window settings that a screen applies once it is attached to its window. */
public final class WindowHelper {
    private WindowHelper() {
    }

    /** Lets the screen's content reach into a display cutout (notch) along the short edges. */
    public static void setup(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attrs);
    }
}
