package com.example.threelibrary.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;

/**
 * The image viewer's loader: Glide puts each image into its view (a text address is completed
 * with the image host, as everywhere in the app) and downloads it to a file for saving.
 */
public class ImageLoader implements XPopupImageLoader {
    @Override
    public void loadImage(int position, Object uri, ImageView imageView) {
        Glide.with(imageView).load(address(uri)).into(imageView);
    }

    /** Blocks until the file is there: call it off the main thread. Null when it fails. */
    @Override
    public File getImageFile(Context context, Object uri) {
        try {
            return Glide.with(context).downloadOnly().load(address(uri)).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    private static Object address(Object uri) {
        return uri instanceof String ? TrStatic.fullImageUrl((String) uri) : uri;
    }
}
