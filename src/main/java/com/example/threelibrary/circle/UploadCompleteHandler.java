/*
 * Receives the Qiniu completion of one MediaUploadTask upload. On success it sends message 2002
 * with the task's index and the stored key from the response, as the image path does; otherwise it
 * ends the publish with fail_04.
 */
package com.example.threelibrary.circle;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UploadCompleteHandler
        implements UpCompletionHandler {
    final MediaUploadTask task;

    UploadCompleteHandler(MediaUploadTask mediaUploadTask) {
        this.task = mediaUploadTask;
    }

    @Override
    public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
        if (responseInfo.isOK()) {
            String url = response.optString("key");
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("key", this.task.index);
            hashMap.put("url", url);
            this.task.activity.sendMessage(2002, hashMap);
            return;
        }
        this.task.activity.finishWithError("fail_04");
    }
}
