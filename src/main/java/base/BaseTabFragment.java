package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.fragment.LazyFragment;

/**
 * A tab's fragment (the Mine tab): ViewPagerIndicator's LazyFragment under the names that its
 * subclasses call. The preview view shows until the tab is first visible (createPreviewView), then
 * onInitView builds the real one; onFrameChanged runs on each return to the tab, onPauseFrame when
 * it is left.
 */
public class BaseTabFragment extends LazyFragment {

    /** The view shown before the tab is first visible; none by default. */
    protected View createPreviewView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    protected void onInitView(Bundle savedInstanceState) {
    }

    protected void onFrameChanged() {
    }

    protected void onPauseFrame() {
    }

    @Override
    protected final View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return createPreviewView(inflater, container);
    }

    @Override
    protected final void onCreateViewLazy(Bundle savedInstanceState) {
        onInitView(savedInstanceState);
    }

    @Override
    protected final void onResumeLazy() {
        onFrameChanged();
    }

    @Override
    protected final void onPauseLazy() {
        onPauseFrame();
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public Resources getRes() {
        return getResources();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public void startPage(Intent intent) {
        startActivity(intent);
    }

    public void startPageForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
