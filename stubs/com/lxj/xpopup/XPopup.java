// Stand-in for XPopup's entry class (com.lxj.xpopup is not served): XPopup.Builder sets the popup's
// options and makes the built-in popups (loading, confirm, lists) or takes a custom one.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {
    private XPopup() {
    }

    public static class Builder {
        private final Context context;
        private Boolean dismissOnTouchOutside, dismissOnBackPressed, hasShadowBg;
        private Boolean enableDrag, destroyOnDismiss;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(Boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        public Builder dismissOnBackPressed(Boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder hasShadowBg(Boolean value) {
            hasShadowBg = value;
            return this;
        }

        public Builder enableDrag(boolean value) {
            enableDrag = value;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean value) {
            destroyOnDismiss = value;
            return this;
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        /** Attaches the next list popup to this view (the view that is touched). */
        public Builder watchView(View view) {
            // In this stub the watched view becomes the anchor only when atView() has not set one,
            // and no touch point is recorded, unlike XPopup, which records where the view is
            // touched so that an attach popup opens at that point.
            if (atView == null) atView = view;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            if (dismissOnTouchOutside != null) popup.dismissOnTouchOutside = dismissOnTouchOutside;
            if (dismissOnBackPressed != null) popup.dismissOnBackPressed = dismissOnBackPressed;
            if (hasShadowBg != null) popup.hasShadowBg = hasShadowBg;
            if (enableDrag != null) popup.enableDrag = enableDrag;
            if (destroyOnDismiss != null) popup.destroyOnDismiss = destroyOnDismiss;
            if (atView != null) popup.atView = atView;
            return popup;
        }

        public LoadingPopupView asLoading() {
            return asLoading(null);
        }

        public LoadingPopupView asLoading(CharSequence title) {
            LoadingPopupView popup = new LoadingPopupView(context).setTitle(title);
            asCustom(popup);
            return popup;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content,
                CharSequence cancelBtnText, CharSequence confirmBtnText,
                OnConfirmListener confirmListener, OnCancelListener cancelListener,
                boolean isHideCancel) {
            ConfirmPopupView popup = new ConfirmPopupView(context);
            popup.setTitleContent(title, content);
            popup.setCancelText(cancelBtnText);
            popup.setConfirmText(confirmBtnText);
            popup.setListener(confirmListener, cancelListener);
            popup.hideCancelBtn(isHideCancel);
            asCustom(popup);
            return popup;
        }

        public CenterListPopupView asCenterList(CharSequence title, String[] data,
                OnSelectListener selectListener) {
            CenterListPopupView popup = new CenterListPopupView(context)
                    .setStringData(title, data, null).setOnSelectListener(selectListener);
            asCustom(popup);
            return popup;
        }

        public AttachListPopupView asAttachList(String[] data, int[] iconIds,
                OnSelectListener selectListener) {
            AttachListPopupView popup = new AttachListPopupView(context);
            popup.setStringData(null, data, iconIds).setOnSelectListener(selectListener);
            asCustom(popup);
            return popup;
        }
    }
}
