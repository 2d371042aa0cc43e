/*
 * Checks the URL, makes sure the public Pictures folder exists, builds a file name from the URL's
 * last path segment, then hands the download to xUtils' asynchronous HTTP get; its callback adds
 * the saved file to the media index and reports success or failure with a toast on the given
 * activity.
 */
package com.example.threelibrary.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/** Saves a picture from the net into the phone's Pictures folder and tells the gallery about it. */
public final class DownloadUtil {
    private DownloadUtil() {
    }

    public static void downloadImage(final Activity activity, String url) {
        if (StringUtils2.isEmpty(url)) {
            Toast.makeText(activity, "图片还没有加载好", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Toast.makeText(activity, "无法创建图片文件夹", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = StringUtils2.getFileName(url);
        // getFileName drops any query, so ".../photo?id=3" gives "photo", which becomes
        // "photo.jpg" here.
        if (name.indexOf('.') < 0) {
            name = name + ".jpg";
        }
        RequestParams params = new RequestParams(url);
        // The millisecond prefix gives each save its own path, so saving the same URL twice makes
        // two files instead of overwriting one.
        params.setSaveFilePath(new File(dir, System.currentTimeMillis() + "_" + name).getAbsolutePath());
        params.setAutoRename(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // Registers the new file with the media scanner so the gallery can list it.
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                Toast.makeText(activity, "图片已保存到相册", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
