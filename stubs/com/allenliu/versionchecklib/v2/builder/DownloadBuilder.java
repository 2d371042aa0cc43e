/*
 * Stand-in for AllenVersionChecker (com.allenliu.versionchecklib, v2 API), which is not served here.
 * Only what the project calls: request the version URL, let the listener turn the answer into
 * UIData, then offer the update in a dialog whose button opens the download address.
 */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class DownloadBuilder {
    private final RequestVersionBuilder request;
    private final RequestVersionListener listener;
    private ForceUpdateListener forceUpdateListener;
    private Integer newestVersionCode;

    DownloadBuilder(RequestVersionBuilder request, RequestVersionListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public DownloadBuilder setNewestVersionCode(Integer newestVersionCode) {
        this.newestVersionCode = newestVersionCode;
        return this;
    }

    public Integer getNewestVersionCode() {
        return newestVersionCode;
    }

    /** Requests the version URL off the main thread, then reports and offers the update on it. */
    public void executeMission(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String body = get();
                main.post(() -> offer(context, listener.onRequestVersionSuccess(this, body)));
            } catch (Exception e) {
                main.post(() -> listener.onRequestVersionFailure(String.valueOf(e.getMessage())));
            }
        }, "version-check").start();
    }

    private String get() throws Exception {
        StringBuilder url = new StringBuilder(request.requestUrl);
        for (Map.Entry<String, Object> p : request.requestParams.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        // like the library's HTTP client, characters that a URL may not hold are percent-encoded
        URL raw = new URL(url.toString());
        URL safe = new java.net.URI(raw.getProtocol(), raw.getAuthority(), raw.getPath(), raw.getQuery(), null).toURL();
        HttpURLConnection conn = (HttpURLConnection) new URL(safe.toURI().toASCIIString()).openConnection();
        try (InputStream in = conn.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private void offer(Context context, UIData data) {
        if (data == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // a dialog needs a screen; without one the update is only announced
            Toast.makeText(context, data.getTitle(), Toast.LENGTH_LONG).show();
            return;
        }
        boolean forced = forceUpdateListener != null;
        new AlertDialog.Builder(context)
                .setTitle(data.getTitle())
                .setMessage(data.getContent())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", (d, w) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(data.getDownloadUrl()))))
                .setNegativeButton("以后再说", (d, w) -> {
                    if (forced) {
                        forceUpdateListener.onShouldForceUpdate();
                    }
                })
                .show();
    }
}
