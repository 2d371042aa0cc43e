package ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.example.threelibrary.BaseFragment;

/**
 * Base of the tab pages (the mail tabs, the user centre). It is the library's BaseFragment, whose
 * lifecycle hooks these pages override under their own names, with the few hooks and helpers that
 * only the tab pages use: onShow/onHide when the page is shown or hidden, onFrameChanged when the
 * page comes back to the front, getRes, getApplicationContext and the starts of other screens.
 */
public class BaseTabFragment extends BaseFragment {

    /** The page is shown (resumed and not hidden). */
    protected void onShow() {
    }

    /** The page is hidden or paused. */
    protected void onHide() {
    }

    /** The page is back at the front (each resume). */
    protected void onFrameChanged() {
    }

    @Override
    protected void onShowLazy() {
        onShow();
    }

    @Override
    protected void onHideLazy() {
        onHide();
    }

    @Override
    protected void onResumeFrame() {
        onFrameChanged();
    }

    /** Opens another screen from this page. */
    public void startPage(Intent intent) {
        openActivity(intent);
    }

    /** Opens another screen whose result comes back to this page's onActivityResult. */
    public void startPageForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public Resources getRes() {
        return getContextSafely().getResources();
    }

    public Context getApplicationContext() {
        return getContextSafely().getApplicationContext();
    }
}
