/*
 * Stand-in for uCrop (com.yalantis.ucrop, the PictureSelector fork), which is not served here.
 * It has no crop screen: start() loads the picked image through the image engine, scaled down to at
 * most MAX_SIZE pixels a side, writes it to the destination as JPEG and hands the result back to the
 * fragment the way uCrop does (RESULT_OK with the output Uri, or RESULT_ERROR with the error).
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCrop {
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final int RESULT_ERROR = 96;
    private static final int MAX_SIZE = 1080;

    private final Uri source;
    private final Uri destination;
    private UCropImageEngine imageEngine;
    private boolean delivered;

    private UCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination, dataSource);
    }

    public void setImageEngine(UCropImageEngine engine) {
        this.imageEngine = engine;
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        if (imageEngine != null) {
            imageEngine.loadImage(context, source, MAX_SIZE, MAX_SIZE,
                    bitmap -> deliver(context, fragment, requestCode, bitmap));
        } else {
            deliver(context, fragment, requestCode, decode(context));
        }
    }

    private Bitmap decode(Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private void deliver(Context context, Fragment fragment, int requestCode, Bitmap bitmap) {
        // an engine may call back again when its request is cleared; only the first answer counts
        if (delivered) {
            return;
        }
        delivered = true;
        Intent data = new Intent();
        Throwable error = null;
        if (bitmap == null) {
            error = new IllegalStateException("could not load " + source);
        } else {
            try (OutputStream out = context.getContentResolver().openOutputStream(destination)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                error = e;
            }
        }
        if (error == null) {
            data.putExtra(MediaStore.EXTRA_OUTPUT, destination);
            data.putExtra(EXTRA_OUTPUT_URI, destination);
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
        } else {
            data.putExtra(EXTRA_ERROR, error);
            fragment.onActivityResult(requestCode, RESULT_ERROR, data);
        }
    }
}
