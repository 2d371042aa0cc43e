/*
 * Shows a single web page in a full-screen WebView under a toolbar titled 详情. onCreate turns on
 * JavaScript and file access but blocks file URLs from reaching other files or origins, then loads
 * the URL passed in the launching intent's "webUrl" extra.
 */
package com.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.R;

public class BlankWebViewActivity extends Activity {
    public WebSettings settings;
    /**
     * The default here is never shown, because onCreate always replaces it with the intent extra
     * before loading.
     */
    private String pageUrl = "http://site.example?id=1";
    private String title = "详情";

    public void active_back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_webview);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(title);
        WebView wv_webview_02 = findViewById(R.id.wv_webview_02);
        wv_webview_02.setDrawingCacheEnabled(true);
        WebSettings settings = wv_webview_02.getSettings();
        // The settings object is kept in a public field, and the calls below go through that
        // field.
        this.settings = settings;
        settings.setJavaScriptEnabled(true);
        this.settings.setAllowFileAccess(true);
        this.settings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.settings.setAllowFileAccessFromFileURLs(false);
        this.settings.setAllowUniversalAccessFromFileURLs(false);
        // Returning false leaves the long press unconsumed, so the WebView's own long-press
        // handling still runs.
        wv_webview_02.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        // The launching intent must carry extras. The value under "webUrl" replaces the field
        // default as it is, without a fallback.
        this.pageUrl = getIntent().getExtras().getString("webUrl");
        wv_webview_02.loadUrl(this.pageUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
