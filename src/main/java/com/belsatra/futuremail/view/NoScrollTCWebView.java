package com.belsatra.futuremail.view;

import android.webkit.WebView;

public class NoScrollTCWebView extends WebView {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }

    protected NoScrollTCWebView() {
        super(null);
    }
}
