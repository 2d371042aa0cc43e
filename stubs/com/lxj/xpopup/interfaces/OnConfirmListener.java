// Stand-in for XPopup's OnConfirmListener (com.lxj.xpopup is not served): the confirm button's callback.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
