/*
 * Runs on the UI thread with the upload's progress fraction; only the index-0 task (the video)
 * updates the popup title, so 0.375 shows 37%.
 */
package com.example.threelibrary.circle;

class UploadProgressUpdater
        implements Runnable {
    final MediaUploadTask task;
    final double progress;

    UploadProgressUpdater(MediaUploadTask task, double progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public void run() {
        MediaUploadTask mediaUploadTask = this.task;
        PublichLoadingActivity activity = mediaUploadTask.activity;
        if (activity.activityAlive && mediaUploadTask.index == 0) {
            activity.loadingPopup6.setTitle("视频上传中 " + (int)(100.0 * this.progress) + "%");
        }
    }
}
