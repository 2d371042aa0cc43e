package com.example.threelibrary.circle;

class UploadProgressUpdater
        implements Runnable {
    final UploadProgressHandler handler;
    final double progress;

    UploadProgressUpdater(UploadProgressHandler uploadProgressHandler, double progress) {
        this.handler = uploadProgressHandler;
        this.progress = progress;
    }

    @Override
    public void run() {
        MediaUploadTask mediaUploadTask = this.handler.task;
        PublichLoadingActivity activity = mediaUploadTask.activity;
        // Only index 0, the video, drives the percent; cover progress is ignored. progress is a
        // fraction, so 0.456 shows 45%.
        if (activity.activityAlive && mediaUploadTask.index == 0) {
            activity.loadingPopup6.setTitle("视频上传中 " + (int)(100.0 * this.progress) + "%");
        }
    }
}
