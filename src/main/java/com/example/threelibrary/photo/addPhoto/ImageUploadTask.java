/*
 * Background upload of one pending file for the video mode of AddPhotoLoadingActivity, sharing
 * that activity's upload token. It fetches the token up to three times, uploads under the article1
 * prefix, and routes completion to UploadCompleteHandler and progress to UploadProgressUpdater on
 * the UI thread.
 */
package com.example.threelibrary.photo.addPhoto;

import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import log.Logger;

class ImageUploadTask implements Runnable{
    final AddPhotoLoadingActivity activity;
    final String path;
    /**
     * Position in the activity's pending list; it sets the result order and decides whose progress
     * is shown.
     */
    final int index;
 
    ImageUploadTask(AddPhotoLoadingActivity activity , String path , int index) {
        this.activity = activity;
        this.path = path;
        this.index = index;
    }

    public  void run() {
        Logger.info("imgurl:" +  path);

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
            String str =TrStatic.prefixHost("article1") + "/" + StringUtils2.getFileName(path );
            // The upload options only add a progress handler, with CRC checking turned off.
            TrStatic.createUploadManager().put(path, str, activity.uploadToken, new UploadCompleteHandler( this ) , new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    activity.runOnUiThread(new UploadProgressUpdater(ImageUploadTask.this, percent));
                }
            }, null));
        } else {
            activity.finishWithFailure();
        }
    };

}
