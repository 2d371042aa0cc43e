// Stand-in for XPopup's OnCancelListener (com.lxj.xpopup is not served): the cancel button's callback.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
