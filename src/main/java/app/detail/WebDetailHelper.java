package app.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.threelibrary.R;
import com.example.threelibrary.util.ApiResult;
import com.example.threelibrary.util.EventMessage;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.player.CommentPanel;

/**
 * A web page on a screen: puts a real WebView (JavaScript and DOM storage on) into a container
 * (the one given to attachTo, else the screen's webview_wrap), loads the page, tells the data
 * listener the page's title (code 110021) and address (110022), and hands app events on to the
 * page as a DOM event "appEvent" whose detail is {code, data}.
 */
public class WebDetailHelper extends BaseDetailPresenter {
    public static final int CODE_TITLE = 110021;
    public static final int CODE_URL = 110022;

    /** A uni-app H5 page: fills the screen, may read the bundled assets, reports hash routes. */
    public boolean uniMode = false;
    /** Shown inside another screen's content: the page is as tall as its content. */
    public Boolean embedded = Boolean.FALSE;
    public WebView webView;

    private LinearLayout container;
    private ProgressBar progressBar;
    private boolean progressViewStatus = true;
    private String url;
    /** The id of the item the page belongs to (the screen's "id" extra). */
    private int itemId = -1;
    /** 0: the page fills its container; otherwise it is as tall as its content. */
    private int mode = 1;

    public WebDetailHelper(Activity activity, CommentPanel commentPanel) {
        super(activity, commentPanel);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The page's address, or a JSON object whose "webUrl" (or "url") is the address. */
    public void setData(String data) {
        String address = data;
        if (data != null && data.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(data);
                address = json.optString("webUrl", json.optString("url", ""));
            } catch (Exception e) {
                address = "";
            }
        }
        this.url = address;
    }

    /** Sets the address; once the page is showing, goes there at once. */
    public void loadUrl(String url) {
        this.url = url;
        if (webView != null && url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    public void setProgressViewStatus(Boolean show) {
        this.progressViewStatus = show != null && show;
        if (progressBar != null && !progressViewStatus) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setDataListener(DataListener listener) {
        setListener(listener);
    }

    public void attachTo(LinearLayout container) {
        this.container = container;
    }

    public void start() {
        load();
    }

    /** Builds the WebView into its container (once) and loads the address, if there is one. */
    public void load() {
        if (webView == null) {
            if (container == null) {
                container = activity.findViewById(R.id.webview_wrap);
            }
            if (container == null) {
                return;
            }
            createViews();
        }
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    private void createViews() {
        boolean fill = !Boolean.TRUE.equals(embedded) && (mode == 0 || uniMode);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        container.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(3)));

        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        if (uniMode) {
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
            webView.addJavascriptInterface(new PageBridge(activity), "app");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String address) {
                // http(s) and asset pages stay in this view (a uni-app's only on its own origin);
                // others go to the system
                if ((address.startsWith("http") || address.startsWith("file:"))
                        && (!uniMode || sameOrigin(address))) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
                } catch (Exception e) {
                    // no app takes it: stay on the page
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String address, Bitmap favicon) {
                showProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String address) {
                showProgress(100);
                report(CODE_URL, address);
                String title = view.getTitle();
                if (title != null && !title.isEmpty()) {
                    report(CODE_TITLE, title);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String address, boolean isReload) {
                // a uni-app changes pages by hash route, which finishes no page load
                if (uniMode) {
                    report(CODE_URL, address);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                showProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                report(CODE_TITLE, title);
            }
        });
        int height = fill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private void showProgress(int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        progressBar.setVisibility(progressViewStatus && progress < 100 ? View.VISIBLE : View.GONE);
    }

    private void report(int code, String data) {
        if (listener != null && data != null) {
            listener.onLoaded(new ApiResult(code, data));
        }
    }

    /** Hands an app event to the page: window receives a CustomEvent "appEvent". */
    public void postEvent(EventMessage message) {
        if (webView == null || message == null) {
            return;
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("code", message.getCode());
        detail.put("data", message.getData());
        String json = new Gson().toJson(detail);
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('appEvent',{detail:" + json + "}));", null);
    }

    public void sendEvent(EventMessage message) {
        postEvent(message);
    }

    /** The file picked for the page's file input, from the picker's result. */
    public Uri getResultUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getData() != null) {
            return intent.getData();
        }
        if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            return intent.getClipData().getItemAt(0).getUri();
        }
        return null;
    }

    /** Takes the page off the screen and frees the WebView. */
    public void release() {
        if (webView != null) {
            webView.stopLoading();
            if (container != null) {
                container.removeView(webView);
                container.removeView(progressBar);
            }
            webView.destroy();
            webView = null;
            progressBar = null;
        }
    }

    public void destroy() {
        release();
    }

    private boolean sameOrigin(String address) {
        if (url == null || address == null) {
            return false;
        }
        Uri home = Uri.parse(url);
        Uri target = Uri.parse(address);
        return home.getScheme() != null && home.getScheme().equalsIgnoreCase(target.getScheme())
                && TextUtils.equals(home.getAuthority(), target.getAuthority());
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
