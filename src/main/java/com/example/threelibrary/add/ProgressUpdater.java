package com.example.threelibrary.add;

/**
 * Only the task at index 0, the video, updates the label. Cover progress is never shown.
 */
class ProgressUpdater implements Runnable {
    public ProgressUpdater(ProgressCallback callback, double percent) {
        this.callback = callback;
        this.progress = percent;
    }

    ProgressCallback callback;
    double progress;

    @Override
    public void run() {
        if (callback.task.activity.activityAlive) {
            if (callback.task.index == 0) {
                // A progress of 0.374 shows as 37%.
                callback.task.activity.loadingPopup3.X("视频上传中 " + ((int)(progress*100)) + "%");
            }
        }
    }

}
