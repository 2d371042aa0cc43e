/*
 * WebView that measures its height against a very large AT_MOST bound instead of the parent's
 * limit, so it takes its full content height and leaves scrolling to its parent.
 */
package com.belsatra.futuremail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NoScrollTCWebView extends WebView {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }

    protected NoScrollTCWebView() {
        super(null);
    }

    public NoScrollTCWebView(Context context) {
        super(context);
    }

    public NoScrollTCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
