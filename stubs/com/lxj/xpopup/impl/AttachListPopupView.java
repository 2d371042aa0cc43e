// Stand-in for XPopup's AttachListPopupView (com.lxj.xpopup is not served): the item list (with
// icons) shown beside the view that it is attached to (XPopup.Builder.atView).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

public class AttachListPopupView extends CenterListPopupView {
    public AttachListPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getPopupGravity() {
        return atView == null ? Gravity.CENTER : Gravity.TOP | Gravity.START;
    }

    @Override
    protected void placeWindow(WindowManager.LayoutParams lp) {
        if (atView != null) {
            int[] at = new int[2];
            atView.getLocationOnScreen(at);
            lp.x = at[0];
            lp.y = at[1] + atView.getHeight();
        }
    }
}
