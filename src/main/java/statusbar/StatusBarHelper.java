package statusbar;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/** Colours the status bar of a screen, with dark or light icons. */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    /** colorRes is a colour resource; darkFont gives dark icons (for a light bar). */
    public static void setStatusBarColor(Activity activity, boolean darkFont, int colorRes) {
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).statusBarColor(colorRes).init();
    }
}
