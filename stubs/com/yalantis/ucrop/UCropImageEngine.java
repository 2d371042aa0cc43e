/*
 * Stand-in for uCrop's image engine interface (com.yalantis.ucrop, the PictureSelector fork), which is
 * not served here. See UCrop.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    /** Loads the image at url, scaled to fit maxWidth x maxHeight, and hands it (or null) to call. */
    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
