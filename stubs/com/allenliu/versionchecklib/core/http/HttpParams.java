/*
 * Stand-in for AllenVersionChecker (com.allenliu.versionchecklib, v2 API), which is not served here.
 * Only what the project calls: request the version URL, let the listener turn the answer into
 * UIData, then offer the update in a dialog whose button opens the download address.
 */
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

/** The request parameters, sent as query parameters of the version request. */
public class HttpParams extends LinkedHashMap<String, Object> {
}
