// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup is not served): a popup in the middle of
// the screen, most of the screen wide.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getPopupWidth() {
        return (int) (screenWidth() * .86f);
    }
}
