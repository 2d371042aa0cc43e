package com.example.threelibrary.photo.addPhoto;

/**
 * Shows one reported progress fraction. Example: 0.427 becomes (int) 42.7 = 42, shown as "42%".
 */
class UploadProgressUpdater implements Runnable{
    final UploadProgressHandler handler;
    final double progress;

    UploadProgressUpdater(UploadProgressHandler handler,  double progress) {
        this.handler = handler;
        this.progress = progress;
    }

    public  void run() {
        if (handler.task.activity.activityAlive) {
            // 只显示第一个文件（视频）的进度
            if (handler.task.index == 0) {
                handler.task.activity.loadingPopup11.setTitle("视频上传中 " + ((int) (progress * 100)) + "%");
            }
        }
    };

}
