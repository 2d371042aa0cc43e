package com.example.threelibrary.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.threelibrary.R;

import compat.ContextChecker;
import engine.ImageLoaderEngine;


public class GlideImageLoader implements ImageLoaderEngine {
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
        if (!ContextChecker.isValid(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ContextChecker.isValid(context)) {
            return;
        }
        Glide.with(context).x();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ContextChecker.isValid(context)) {
            return;
        }
        Glide.with(context).y();
    }

    @Override
    public void loadRoundedThumbnail(Context context, String url, ImageView imageView) {
        if (!ContextChecker.isValid(context)) {
            return;
        }
    Glide.with(context).g().load(url)
                .override(180, 180)
                .e0(0.5F)
                .k0(new z2.i_2(), new z2.y_2(8))
                .X(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadResized(Context context, ImageView imageView, String url, int resizeX, int resizeY) {
        if (!ContextChecker.isValid(context)) {
            return;
        }
        Glide.with(context).load(url)
                .override(resizeX, resizeY)
                .into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, String url, ImageView imageView) {
        if (!ContextChecker.isValid(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .c()
                .X(R.drawable.ps_image_placeholder)
                .into(imageView);
    }
}
