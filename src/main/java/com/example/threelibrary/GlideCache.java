/*
 * Sets Glide's disk cache to an LRU cache at most 100,000,000 bytes in size, stored in
 * "/cache/GlideCache" under the app's root directory. No extra components are registered.
 */
package com.example.threelibrary;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Registry;
import com.example.threelibrary.util.FileSizeFormat;

import java.io.File;

public class GlideCache extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        // 自定义磁盘缓存位置
        File sdcardDir =  Environment.getExternalStorageDirectory();

        // The root directory comes from AppConfig.context, not from the context passed to this
        // method.
        String cachePath = FileSizeFormat.getRootDir(AppConfig.context) + "/cache/GlideCache";

        int diskCacheSizeBytes = 100000000;// 100 MB
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(cachePath, diskCacheSizeBytes));
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {

    }
}
