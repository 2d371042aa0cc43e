// Stand-in for XPopup's XPopupUtils (com.lxj.xpopup is not served): screen size, and saving a
// viewed image into the pictures folder.
package com.lxj.xpopup.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XPopupUtils {
    /** Told the saved file's path once the image is saved. */
    public interface SaveCallback {
        void callback(Object path);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gets the image's file from the loader on a worker thread, copies it into the app's pictures
     * folder and, on the main thread, shows a toast and tells the callback (may be null) the path.
     */
    public static void saveBmpToAlbum(final Context context, final XPopupImageLoader loader,
            final Object uri, final SaveCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File source = loader.getImageFile(context, uri);
            File saved = source == null ? null : copyToPictures(context, source);
            main.post(() -> {
                if (saved == null) {
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                MediaScannerConnection.scanFile(context, new String[]{saved.getAbsolutePath()}, null, null);
                Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
                if (callback != null) callback.callback(saved.getAbsolutePath());
            });
        }).start();
    }

    private static File copyToPictures(Context context, File source) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), "Pictures");
        if (!dir.exists() && !dir.mkdirs()) return null;
        File target = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return target;
        } catch (Exception e) {
            return null;
        }
    }
}
