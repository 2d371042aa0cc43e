/*
 * Reports the free bytes on the internal data partition as available blocks times block size.
 */
package com.example.threelibrary.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    /**
     * 获取可用内部存储空间大小
     * @return long类型的大小
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // Both values are already long here, so e.g. 1,000,000 blocks × 4096 bytes gives
        // 4,096,000,000 without int overflow.
        return blocks * blockSize;
    }

}
