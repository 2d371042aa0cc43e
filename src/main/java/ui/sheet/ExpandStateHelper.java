/*
 * Holds an expandable view's expanded flag and component-id hint, and saves them to or restores
 * them from a Bundle under fixed keys. When a restored state is expanded, it tells a parent
 * CoordinatorLayout that the view changed so its dependent views are updated.
 */
package ui.sheet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * 扩展组件-辅助类
 */
public final class ExpandStateHelper {

    // Variables
    private boolean            expanded            = false;
    /**
     * 0 means no hint has been set.
     */
    private int                expandedComponentIdHint   = 0;
    private final View         view;

    public ExpandStateHelper(Expandable expandable) {
        // Throws ClassCastException unless the given Expandable is also a View.
        view = (View) expandable;
    }

    /**
     * 更新父布局
     */
    private void updateParentLayout() {
        ViewParent parent = view.getParent();
        // Only a CoordinatorLayout parent is notified; any other parent, or null for a detached
        // view, is skipped.
        if (parent instanceof CoordinatorLayout){
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
        }
    }

    /***
     * 提示ID
     */
    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    /***
     * 是否扩展
     */
    public boolean isExpanded() {
        return expanded;
    }

    /***
     * 恢复数据
     */
    public void restoreState(Bundle extras) {
        // Missing keys fall back to collapsed with hint 0. extras must not be null.
        expanded = extras.getBoolean("expanded", false);
        expandedComponentIdHint = extras.getInt("expandedComponentIdHint", 0);
        // A collapsed restore needs no relayout of dependents.
        if (expanded) {
            updateParentLayout();
        }
    }

    /***
     * 保存
     */
    public Bundle saveState() {
        // Key names must match the ones read in restoreState.
        Bundle extras = new Bundle();
        extras.putBoolean("expanded", expanded);
        extras.putInt("expandedComponentIdHint", expandedComponentIdHint);
        return extras;
    }

    /***
     * 设置资源ID
     */
    public void setExpandedComponentIdHint(int expandedComponentId) {
        expandedComponentIdHint = expandedComponentId;
    }
}
