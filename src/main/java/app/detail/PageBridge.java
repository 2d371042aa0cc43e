package app.detail;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.util.TrStatic;

/**
 * What an H5 page asks of the app, through the JavaScript object "app" that WebDetailHelper puts into
 * a uni-app page: the location (BaseActivity.canLocation; the fix comes back as event 10027) and
 * images (TrStatic.openPicker answers the screen with request 3; UniWebViewActivity uploads them
 * and hands their stored keys back as event 10030). Both run on the main thread.
 */
public class PageBridge {
    private final Activity activity;

    public PageBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getLocation() {
        activity.runOnUiThread(() -> ((BaseActivity) activity).canLocation());
    }

    @JavascriptInterface
    public void pickImages(int max) {
        activity.runOnUiThread(() -> TrStatic.openPicker(activity, max, null));
    }
}
