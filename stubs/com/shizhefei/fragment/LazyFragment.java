// Stand-in for ViewPagerIndicator's LazyFragment (com.shizhefei is not served): a Fragment whose
// real view is built only once the page is visible (onCreateViewLazy, which calls setContentView);
// until then it shows getPreviewLayout(). The *Lazy hooks follow the visible page's life.
package com.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class LazyFragment extends Fragment {
    private FrameLayout root;
    private Bundle savedState;
    private boolean inited, started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        savedState = savedInstanceState;
        View preview = getPreviewLayout(inflater, root);
        if (preview != null) root.addView(preview);
        return root;
    }

    /** Shown until the lazy view is made; null for none. */
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    public void setContentView(int layoutId) {
        root.removeAllViews();
        LayoutInflater.from(root.getContext()).inflate(layoutId, root, true);
    }

    public <T extends View> T findViewById(int id) {
        return root == null ? null : root.findViewById(id);
    }

    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }

    private void initIfVisible() {
        if (!inited && root != null && isResumed() && getUserVisibleHint()) {
            inited = true;
            onCreateViewLazy(savedState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initIfVisible();
            if (inited && !started) {
                started = true;
                onFragmentStartLazy();
            }
        } else if (started) {
            started = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initIfVisible();
        if (inited) {
            onResumeLazy();
            if (getUserVisibleHint() && !started) {
                started = true;
                onFragmentStartLazy();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inited) {
            if (started) {
                started = false;
                onFragmentStopLazy();
            }
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (inited) onDestroyViewLazy();
        inited = false;
        root = null;
    }
}
