/*
 * Runs on the UI thread to show video upload progress as a whole percent, e.g. 0.426 shows 42%,
 * for index 0 only, while the screen is alive.
 */
package com.example.threelibrary.add;

class ProgressUpdater implements Runnable {
    public ProgressUpdater(UploadTask task, double percent) {
        this.task = task;
        this.progress = percent;
    }

    UploadTask task;
    double progress;

    @Override
    public void run() {
        if (task.activity.activityAlive) {
            if (task.index == 0) {
                task.activity.loadingPopup3.setTitle("视频上传中 " + ((int)(progress*100)) + "%");
            }
        }
    }

}
