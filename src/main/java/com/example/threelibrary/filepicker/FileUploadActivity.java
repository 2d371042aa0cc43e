/*
 * Uploads local files to Qiniu storage and reports the resulting keys back. parseIntent reads the
 * publish request from the extras, shows a loading popup and starts one background upload per
 * path. Each finished upload posts message 2002 with its index and key. handleMessage2 collects
 * these until the count matches, puts them back in input order and sends the list through
 * postEvent before finishing. A failed token fetch or upload ends the screen with result code 2003
 * and result=false, while mode -1 skips uploading and sends the square publishing request
 * directly.
 */
package com.example.threelibrary.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Quanzi;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnCancelListener;

public class FileUploadActivity extends BaseActivity {
    /**
     * Paths to upload, in order; each list index becomes that upload's "key" and decides its place
     * in uploadedUrls. In mode 1 the video comes first and the cover second.
     */
    private List<String> filePaths = new ArrayList<>();
    private String videoPath = "";
    private String videoCoverPath = "";
    /**
     * Stays -1 only when there are no extras. Otherwise parseIntent replaces it with the extra,
     * which defaults to 1 (video plus cover); any other value means a comma-separated image list.
     */
    private int publishMode = -1;
    private String content = "";
    private String fromCunId = "";
    /**
     * Number of uploads expected. handleMessage2 treats the batch as done when uploadedItems
     * reaches this size, so it must be set before any upload starts.
     */
    private int totalCount = 0;
    /**
     * One map per finished upload, holding its list index under "key" and the stored key under
     * "url"; arrival order depends on which upload finishes first.
     */
    private List<Map<String, Object>> uploadedItems = new ArrayList<>();
    private List<String> uploadedUrls = new ArrayList<>();
    public LoadingPopupView loadingPopup7;
    /**
     * Shared by all uploads: once a task fetches a non-empty token it stays here, and later tasks
     * skip fetching.
     */
    public String uploadToken = "";
    /**
     * parseIntent overwrites this with the EventCode extra, which defaults to 1, so 10029 is kept
     * only when there are no extras.
     */
    public int eventCode = 10029;

    /**
     * Sends the post as a GET with the text, mId and fromCunId. In mode 1 it sends uploadedUrls[0]
     * as videoUrl and [1] as cover. Otherwise all URLs are joined by commas, so [a.jpg, b.jpg]
     * becomes "a.jpg,b.jpg" and an empty list sends an empty sImages.
     */
    private void publishSquare() {
        Quanzi postSquare = new Quanzi();
        postSquare.setUid(TrStatic.getUuid());
        postSquare.setSummary(content);
        RequestParams params1 = TrStatic.createRequest(TrStatic.apiUrl + "/postSquare");
        params1.addQueryStringParameter("uuid", TrStatic.getUuid());
        params1.addQueryStringParameter("summary", content);
        params1.addQueryStringParameter("secondCategoryMId", mediaId);
        params1.addQueryStringParameter("fromCunId", fromCunId);
        if (publishMode == 1) {
            //cover;//封面 videoUrl;//视频
            params1.addQueryStringParameter("cover", uploadedUrls.get(1));
            params1.addQueryStringParameter("videoUrl", uploadedUrls.get(0));
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                sb.append(uploadedUrls.get(i));
                if (i < uploadedUrls.size() - 1) {
                    sb.append(",");
                }
            }
            params1.addQueryStringParameter("sImages", sb.toString());
        }
        params1.addQueryStringParameter("fun", "2");
        TrStatic.requestGet(params1, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String s, int statusId) {
                // Only statusId 2 with typeCode 1 counts as success. In that case the popup is
                // dismissed and the new SquareBean goes out on EventBus and in a 2003 result with
                // result=true; other replies set no result here.
                if (statusId == 2) {
                    ResultBean<SquareBean> resultBean = JsonParser.parseResult(s, SquareBean.class);
                    int typeCode = resultBean.getTypeCode();
                    if (typeCode == 1) {
                        SquareBean squareBean = resultBean.getData();
                        if (null != loadingPopup7) loadingPopup7.dismiss();
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putBoolean("result", true);
                        intent.putExtra("commentBean", squareBean);
                        intent.putExtras(b);

                        EventBus.getDefault().post(new EventMessage("publishCommentBean").setData(squareBean));
                        setResult(2003, intent);
                    }
                }
            }

            @Override
            public void onError(Throwable w, boolean arg1) {
                finishWithFailure();
            }

            @Override
            public void onCancelled(Callback.CancelledException w) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success or error alike, so the screen always closes 200 ms
                // after the request ends.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
    }

    /**
     * Upload job for the video and cover in mode 1. It differs from the inline job in uploadImages
     * only by the article1/wz key prefix and by reporting progress.
     */
    private class ImageUploadTask implements Runnable {
        String path;
        int index;

        private ImageUploadTask(String path, int i) {
            this.path = path;
            this.index = i;
        }

        @Override
        public void run() {
            Logger.debug("imgurl:" + path);

            // try up to three times to obtain an upload token
            if (StringUtils2.isEmpty(uploadToken)) uploadToken = TrStatic.fetchQiniuToken();
            if (StringUtils2.isEmpty(uploadToken)) uploadToken = TrStatic.fetchQiniuToken();
            if (StringUtils2.isEmpty(uploadToken)) uploadToken = TrStatic.fetchQiniuToken();
            if (StringUtils2.isNotEmpty(uploadToken)) {
                // The object key is the host prefix plus the bare file name, so two paths with the
                // same file name map to the same key.
                String key = TrStatic.prefixHost("article1/wz") + "/" + StringUtils2.getFileName(path);
                UploadManager uploadManager = TrStatic.createUploadManager();

                uploadManager.put(path, key, uploadToken, new UpCompletionHandler() {
                    public void complete(String keyy, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            // The key stored by the service is reported as the url, and the index
                            // lets handleMessage2 restore input order.
                            String url = res.optString("key");
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("key", index);
                            map.put("url", url);
                            sendMessage(2002, map);
                        } else {
                            finishWithFailure();
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        // percent is a fraction from 0 to 1, so 0.375 shows as 37% after the int
                        // cast; the title change is posted through x.task().post before it touches
                        // the popup.
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                // only the video (first file) reports progress
                                if (index == 0) {
                                    loadingPopup7.setTitle("视频上传中 " + (int) (percent * 100) + "%");
                                }
                            }
                        });
                    }
                }, null));
            } else {
                finishWithFailure();
            }
        }
    }

    /**
     * Shared failure exit: result code 2003 with result=false, then finish.
     */
    public void finishWithFailure() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("result", false);
        intent.putExtras(b);
        setResult(2003, intent);
        finish();
    }

    public void parseIntent() {
        // With no extras nothing is read and no upload starts.
        if (extras == null) return;
        eventCode = extras.getInt("EventCode", 1);
        publishMode = extras.getInt("publish_circle_mode", 1);
        content = extras.getString("publish_pic_content");
        fromCunId = extras.getString("fromCunId");
        String strTag = extras.getString("publish_circle_tags");
        boolean growthPhoto = extras.getBoolean("publish_circle_to_growthphoto", false);
        String picList = extras.getString("publish_pic_list");
        videoPath = extras.getString("publish_video_path");
        videoCoverPath = extras.getString("publish_video_cover");
        mediaId = extras.getString("mId");

        // Publishes at once with nothing uploaded, so uploadedUrls is still empty at this point.
        if (publishMode == -1) {
            publishSquare();
            return;
        }
        if (publishMode == 1) {
            loadingPopup7 = (LoadingPopupView) (new XPopup.Builder(activity)).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频上传中").show();
            // Order matters: publishSquare reads index 0 as the video and index 1 as the cover.
            filePaths.add(videoPath);
            filePaths.add(videoCoverPath);
        } else {
            loadingPopup7 = (LoadingPopupView) (new XPopup.Builder(activity)).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("文件上传中").show();
            // An empty or missing list closes the screen with the failure result.
            if (picList == null || picList.equals("")) {
                loadingPopup7.dismiss();
                finishWithFailure();
            } else {
                // "a.jpg,b.jpg" yields two paths with indexes 0 and 1.
                String[] picListArray = picList.split(",");
                for (String pic : picListArray) {
                    filePaths.add(pic);
                }
            }
        }
        if (publishMode == 1) {
            uploadFiles();
        } else {
            uploadImages();
        }
    }

    /**
     * Starts one background job per image at once, under the article key prefix. path and index
     * are copied into locals so each Runnable captures its own values rather than the loop
     * counter.
     */
    public void uploadImages() {
        uploadedItems.clear();
        uploadedItems = new ArrayList<>();
        totalCount = filePaths.size();
        for (int i = 0; i < filePaths.size(); i++) {
            String path = this.filePaths.get(i);
            int index = i;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("imgurl:" + path);

                    // try up to three times to obtain an upload token
                    if (StringUtils2.isEmpty(uploadToken)) uploadToken = TrStatic.fetchQiniuToken();
                    if (StringUtils2.isEmpty(uploadToken)) uploadToken = TrStatic.fetchQiniuToken();
                    if (StringUtils2.isEmpty(uploadToken)) uploadToken = TrStatic.fetchQiniuToken();
                    if (StringUtils2.isNotEmpty(uploadToken)) {
                        String key = TrStatic.prefixHost("article") + "/" + StringUtils2.getFileName(path);
                        UploadManager uploadManager = TrStatic.createUploadManager();

                        uploadManager.put(path, key, uploadToken, new UpCompletionHandler() {
                            public void complete(String keyy, ResponseInfo info, JSONObject res) {
                                if (info.isOK()) {
                                    String url = res.optString("key");
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("key", index);
                                    map.put("url", url);
                                    sendMessage(2002, map);
                                } else {
                                    finishWithFailure();
                                }
                            }
                        }, null);
                    } else {
                        finishWithFailure();
                    }
                }
            });
        }
    }

    @Override
    public void handleMessage2(final Message msg) {
        // Runs once per successful upload. In image mode the percent is integer math on the
        // uploads seen so far: 1 of 3 gives 33 and 3 of 3 gives 100. The title update is delayed
        // 200 ms and skipped at 0.
        if (msg.what == 2002) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            uploadedItems.add(map);
            if (publishMode != 1) {
                int percent = uploadedItems.size() * 100 / totalCount;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (percent > 0)
                            loadingPopup7.setTitle("图片上传中 " + percent + "%");
                    }
                }, 200);
            }

            // Reached by the upload that brings the count up to totalCount. Indexes are parsed
            // back from text so they compare as numbers, placing 10 after 2.
            if (uploadedItems.size() == totalCount) {
                // restore the original file order before collecting the urls
                Collections.sort(uploadedItems, new Comparator<Map<String, Object>>() {

                    @Override
                    public int compare(Map<String, Object> item1, Map<String, Object> item2) {
                        Integer key1 = Integer.valueOf(Integer.parseInt(item1.get("key").toString()));
                        Integer key2 = Integer.valueOf(Integer.parseInt(item2.get("key").toString()));
                        return key1.compareTo(key2);
                    }
                });

                loadingPopup.dismiss();
                for (Map<String, Object> map2 : uploadedItems) {
                    uploadedUrls.add(map2.get("url").toString());
                }

                new EventMessage().setData(uploadedUrls);

                // Callers get the URLs in original file order through this event code, and the
                // screen closes without setting an activity result.
                postEvent(eventCode, uploadedUrls);
                finish();
            }
        }
        // The base handler still receives every message, including 2002.
        super.handleMessage2(msg);
    }

    /**
     * Mode 1 entry: counts the same way as uploadImages, but runs each path as an ImageUploadTask
     * so the video's progress shows in the popup.
     */
    public void uploadFiles() {
        uploadedItems.clear();
        uploadedItems = new ArrayList<>();
        totalCount = filePaths.size();
        for (int i = 0; i < filePaths.size(); i++) {
            String path = this.filePaths.get(i);
            x.task().run(new ImageUploadTask(path, i));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        // Layout and cover are set up before parseIntent, which may show the popup or finish the
        // screen right away.
        setupWithCover(this, true);
        parseIntent();
    }


    /**
     * The back key never reaches super. When loadingPopup7 exists and isShow() returns true, a confirm
     * dialog opens; otherwise the screen finishes without setting a result.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            if (null != loadingPopup7 && loadingPopup7.isShow()) {
                (new XPopup.Builder(activity)).asConfirm("提示", "是否取消上传图片", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingPopup7.show();

                            }
                        }, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingPopup7.dismiss();
                                finishWithFailure();
                            }
                        }, 200);
                    }
                }, false).show();
                return false;
            }
            finish();
            return false;
        }
        return super.onKeyDown(i, keyEvent);
    }
}
