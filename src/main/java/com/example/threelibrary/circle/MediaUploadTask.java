/*
 * Uploads one video-mode file to Qiniu on a background task. run() fills the activity's shared
 * uploadToken if it is empty, stores the file under the "article1" prefix plus its file name, and
 * hands the outcome to UploadCompleteHandler. Each progress tick reaches the UI thread as an
 * UploadProgressUpdater. With no token it ends the publish with fail_05.
 */
package com.example.threelibrary.circle;

import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import log.Logger;

class MediaUploadTask
        implements Runnable {
    final PublichLoadingActivity activity;
    final String filePath;
    /**
     * Position in pendingFiles, where 0 is the video and 1 the cover; it orders the results and
     * picks the task that shows progress.
     */
    final int index;

    MediaUploadTask(PublichLoadingActivity publichLoadingActivity, String filePath, int index) {
        this.activity = publichLoadingActivity;
        this.filePath = filePath;
        this.index = index;
    }

    @Override
    public void run() {
        Logger.log("imgurl:" + this.filePath);
        // try up to three times to obtain an upload token
        if (StringUtils2.isEmpty(this.activity.uploadToken)) {
            this.activity.uploadToken = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isEmpty(this.activity.uploadToken)) {
            this.activity.uploadToken = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isEmpty(this.activity.uploadToken)) {
            this.activity.uploadToken = TrStatic.fetchQiniuToken();
        }
        if (StringUtils2.isNotEmpty(this.activity.uploadToken)) {
            String key = TrStatic.prefixHost("article1") + "/" + StringUtils2.getFileName(this.filePath);
            TrStatic.createUploadManager().put(this.filePath, key, this.activity.uploadToken, new UploadCompleteHandler(this), new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    // percent is a fraction from 0 to 1.
                    activity.runOnUiThread(new UploadProgressUpdater(MediaUploadTask.this, percent));
                }
            }, null));
            return;
        }
        this.activity.finishWithError("fail_05");
    }
}
