/*
 * Runs on the UI thread to show one upload's progress in the loading popup title.
 */
package com.example.threelibrary.photo.addPhoto;

class UploadProgressUpdater implements Runnable{
    final ImageUploadTask task;
    final double progress;

    UploadProgressUpdater(ImageUploadTask task,  double progress) {
        this.task = task;
        this.progress = progress;
    }

    public  void run() {
        if (task.activity.activityAlive) {
            // 只显示第一个文件（视频）的进度
            if (task.index == 0) {
                // A fraction of 0.456 becomes 45, because the cast truncates.
                task.activity.loadingPopup11.setTitle("视频上传中 " + ((int) (progress * 100)) + "%");
            }
        }
    };

}
