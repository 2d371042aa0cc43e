/*
 * Used by uploadVideo, one per path. Shares the activity's token, stores the file under the
 * "article1" prefix, and reports back by sending messages to the activity, or by finishing it with
 * result false on failure.
 */
package com.example.threelibrary.add;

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

/**
 * Uploads one file in video mode on a worker thread. It reports progress through ProgressUpdater
 * and its result as message 2002 with its index.
 */
class UploadTask
        implements Runnable
{
    UploadTask(AddFolderLoadingActivity activity, String path, int index)
    {
        this.activity = activity;
        this.path = path;
        this.index = index;
    }

    @Override
    public void run()
    {
        Logger.log("imgurl:" + path);
        // Up to three attempts to fill the token shared with the other tasks. If all three leave
        // it empty, the screen closes with result false.
        if (StringUtils2.isEmpty(activity.token))
        {
            activity.token = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isEmpty(activity.token))
        {
            activity.token = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isEmpty(activity.token))
        {
            activity.token = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isNotEmpty(activity.token))
        {
            // The key is the "article1" prefix, a slash and the file name, so two paths with the
            // same file name share a key.
            final String key = TrStatic.prefixHost("article1") + "/" + StringUtils2.getFileName(path);
            // Only the progress handler is set. Any progress for this file reaches the screen
            // through ProgressUpdater, run on the UI thread.
            final UploadOptions opt = new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            activity.runOnUiThread(new ProgressUpdater(UploadTask.this, percent));
                        }
                    }, null);


            UpCompletionHandler completion = new UpCompletionHandler() {
                @Override
                public void complete(String keys, ResponseInfo info, JSONObject respmss) {
                    // On success the returned key goes back with this task's index, so
                    // handleMessage2 can put the video and cover back in order.
                    if (info.isOK()) {
                        final String name = respmss.optString("key");
                        final String imgUrl = name;

                        Map<String, Object> ms = new HashMap<>();
                        ms.put("key", index);
                        ms.put("url", imgUrl);
                        activity.sendMessage(2002, ms);
                    } else {
                        // Any failed upload closes the whole screen with result false, even if
                        // other uploads are still running.
                        activity.finishWithCancel();
                    }
                }
            };
            TrStatic.createUploadManager().put(path, key, activity.token, completion, opt);

        }
        else{
            activity.finishWithCancel();
        }
    }

    /**
     * Package-private so ProgressUpdater can reach the screen and check which file is being
     * uploaded.
     */
    final AddFolderLoadingActivity activity;
    final int index;
    final String path;
}
