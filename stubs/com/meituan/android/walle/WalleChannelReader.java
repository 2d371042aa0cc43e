/*
 * Stand-in for Walle's channel reader (com.meituan.android.walle), which is not served here.
 * Walle writes the channel into the APK's signing block when the APK is packed; this build is not
 * packed by Walle, so there is no channel to read and the answer is always "none" (null).
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /** The channel written into the installed APK, or null when it carries none. */
    public static String getChannel(Context context) {
        return null;
    }
}
