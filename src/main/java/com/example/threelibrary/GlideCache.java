package com.example.threelibrary;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.i_2;
import com.example.threelibrary.util.FileSizeFormat;

import java.io.File;

public class GlideCache extends g3.a_2 {
    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        // 自定义磁盘缓存位置
        File sdcardDir =  Environment.getExternalStorageDirectory();

        // The root comes from AppConfig.context, not from the context parameter.
        String cachePath = FileSizeFormat.getRootDir(AppConfig.context) + "/cache/GlideCache";

        // 100,000,000 bytes is about 95 MiB; the 100 MB here is decimal.
        int diskCacheSizeBytes = 100000000;// 100 MB
        builder.b(new u2.d_2(cachePath, diskCacheSizeBytes));
    }

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, i_2 registry) {

    }
}
