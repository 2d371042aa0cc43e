package com.belsatra.futuremail.view;

import android.webkit.WebView;

public class NoScrollWebView extends WebView {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    protected NoScrollWebView() {
        super(null);
    }
}
