// Stand-in for the native DopenSsl key holder (com.xiqu.delete2019818, no public artifact). It
// holds no key material: both getters return null, so the app's AES step fails and is skipped,
// and request and response bodies pass as plain text (what the stand-in server speaks).
package com.xiqu.delete2019818;

import android.content.Context;

public class DopenSsl {
    public static String getAesKey(Context context) {
        return null;
    }

    public static String getAesIv(Context context) {
        return null;
    }
}
