/*
 * Stand-in for AllenVersionChecker (com.allenliu.versionchecklib, v2 API), which is not served here.
 * Only what the project calls: request the version URL, let the listener turn the answer into
 * UIData, then offer the update in a dialog whose button opens the download address.
 */
package com.allenliu.versionchecklib.v2;

import com.allenliu.versionchecklib.v2.builder.RequestVersionBuilder;

public class AllenVersionChecker {
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    public RequestVersionBuilder requestVersion() {
        return new RequestVersionBuilder();
    }
}
