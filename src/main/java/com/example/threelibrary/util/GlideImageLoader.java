/*
 * Adapts Glide to the picture selector's ImageEngine interface as a single shared instance. Every
 * method first drops the call when ContextUtils reports the context's activity dead, because
 * Glide.with on a destroyed activity fails, and then hands the load to Glide with per-method
 * sizing and placeholders.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.threelibrary.R;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;


public class GlideImageLoader implements ImageEngine {
    /**
     * Holder idiom: the instance is built on the first call, and the JVM's class-initialisation
     * lock makes that thread-safe without synchronisation.
     */
    public static GlideImageLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Creating class instance lazy.
     */
    private static final class InstanceHolder {
        static final GlideImageLoader instance = new GlideImageLoader();
    }

    /**
     * 私有构造方法
     */
    private GlideImageLoader() {
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ContextUtils.isContextAlive(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ContextUtils.isContextAlive(context)) {
            return;
        }
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ContextUtils.isContextAlive(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ContextUtils.isContextAlive(context)) {
            return;
        }
        // Decodes a bitmap at 180×180 scaled by 0.5, giving roughly 90×90, then centre-crops it
        // before rounding the corners by 8 px, so the rounding applies to the cropped square.
        Glide.with(context).asBitmap().load(url)
                .override(180, 180)
                .sizeMultiplier(0.5F)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int resizeX, int resizeY) {
        if (!ContextUtils.isContextAlive(context)) {
            return;
        }
        Glide.with(context).load(url)
                .override(resizeX, resizeY)
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ContextUtils.isContextAlive(context)) {
            return;
        }
        // Fixed 200×200 with centre crop keeps every grid cell the same size regardless of the
        // source image's aspect ratio.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }
}
