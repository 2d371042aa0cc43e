package com.example.threelibrary.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

/** The app's network traffic since boot, from android.net.TrafficStats. */
public final class TrafficStatsUtil {
    private TrafficStatsUtil() {
    }

    /** The app's uid, or -1 when it cannot be read. */
    public static int getUid(Context context) {
        if (context == null) {
            return -1;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null ? info.uid : -1;
    }

    /** Bytes received plus sent by uid; 0 where the device does not count them. */
    public static long getTotalBytes(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return rx + tx;
    }
}
