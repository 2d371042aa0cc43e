/*
 * Completion callback for an ImageUploadTask: a successful upload sends its index and the stored
 * key from the response to the activity with code 2002, and any failure ends the publish through
 * finishWithFailure.
 */
package com.example.threelibrary.photo.addPhoto;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UploadCompleteHandler  implements UpCompletionHandler {
    final ImageUploadTask task;

    UploadCompleteHandler(ImageUploadTask task) {
        this.task = task;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject res) {
        if (info.isOK()) {
            String id = res.optString("key");
            Map<String, Object> map = new HashMap<>();
            map.put("key", task.index);
            map.put("url", id);
            task.activity.sendMessage(2002 , map);
        }else {
            task.activity.finishWithFailure();
        }
    }
}
