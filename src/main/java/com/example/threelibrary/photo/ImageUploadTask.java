/*
 * Uploads one file to cloud storage on a background task for the video mode of
 * AddAlbumLoadingActivity, reading and filling that activity's shared uploadToken field. A
 * successful upload posts message 2002 with this task's index and the returned key. A failed
 * upload, or no token after three fetches, ends the activity with a failed result. Progress
 * callbacks are forwarded to the UI thread through UploadProgressUpdater, which uses this task's
 * index to decide whether to show them.
 */
package com.example.threelibrary.photo;

import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;
import java.util.Map;

import log.Logger;

import org.json.JSONObject;

class ImageUploadTask implements Runnable {
    final AddAlbumLoadingActivity activity;
    final String imagePath;
    final int index;

    ImageUploadTask(AddAlbumLoadingActivity activity, String imagePath, int index) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.index = index;
    }

    @Override
    public void run() {
        Logger.log("imgurl:" + imagePath);

        // fetch the upload token, trying up to three times
        if (StringUtils2.isEmpty(activity.uploadToken)) {
            activity.uploadToken = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isEmpty(activity.uploadToken)) {
            activity.uploadToken = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isEmpty(activity.uploadToken)) {
            activity.uploadToken = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isNotEmpty(activity.uploadToken)) {
            // The key is the value prefixHost gives for "article1", a slash and the file name, a
            // different prefix from the image uploads.
            String localKey = TrStatic.prefixHost("article1") + "/" + StringUtils2.getFileName(imagePath);
            TrStatic.createUploadManager().put(imagePath, localKey, activity.uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                    if (rinfo.isOK()) {
                        String imageUrl = response.optString("key");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("key", index);
                        map.put("url", imageUrl);
                        activity.sendMessage(2002, map);
                    } else {
                        activity.finishWithFailure();
                    }
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    // Progress arrives from the upload library's callback, so the title change is
                    // posted to the UI thread.
                    activity.runOnUiThread(new UploadProgressUpdater(ImageUploadTask.this, percent));
                }
            }, null));
        } else {
            activity.finishWithFailure();
        }
    }
}
