/*
 * Sets the upload popup title from one progress reading on the UI thread, e.g. 0.456 shows as 45%,
 * and does nothing once the activity is no longer alive.
 */
package com.example.threelibrary.photo;

class UploadProgressUpdater implements Runnable {
    final ImageUploadTask task;
    final double progress;

    UploadProgressUpdater(ImageUploadTask task, double progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public void run() {
        final AddAlbumLoadingActivity activity = task.activity;
        if (activity.activityAlive) {
            // only the video itself (first file) reports progress
            if (task.index == 0) {
                activity.loadingPopup9.setTitle("视频上传中 " + ((int) (progress * 100)) + "%");
            }
        }
    }
}
