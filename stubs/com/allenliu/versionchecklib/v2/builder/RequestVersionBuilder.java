/*
 * Stand-in for AllenVersionChecker (com.allenliu.versionchecklib, v2 API), which is not served here.
 * Only what the project calls: request the version URL, let the listener turn the answer into
 * UIData, then offer the update in a dialog whose button opens the download address.
 */
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {
    String requestUrl;
    HttpParams requestParams = new HttpParams();

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public RequestVersionBuilder setRequestParams(HttpParams params) {
        this.requestParams = params == null ? new HttpParams() : params;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(this, listener);
    }
}
