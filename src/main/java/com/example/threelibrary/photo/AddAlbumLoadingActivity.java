/*
 * Runs the upload step of publishing an album: it reads the launch extras, uploads either a video
 * with its cover or a comma-separated list of images to cloud storage on background tasks, then
 * calls the createAlbum API with the returned storage keys. Each finished upload posts message
 * 2002 carrying its index and key. handleMessage2 collects these, updates the percentage title,
 * and once all totalCount results have arrived, sorts them back into input order and fills
 * uploadedUrls before calling createAlbum. The outcome goes back to the caller as result code 2003
 * with a boolean "result" extra, and the upload tasks share the token stored in uploadToken.
 */
package com.example.threelibrary.photo;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnCancelListener;

public class AddAlbumLoadingActivity extends BaseActivity {

    /**
     * Local paths to upload, in the order the server should receive them; in video mode index 0 is
     * the video and index 1 its cover.
     */
    private List<String> imagePaths = new ArrayList<String>();// 图片地址
    private String videoPath = "";// 视频地址
    private String videoCover = "";// 视频封面图
    /**
     * -1 creates the album straight away without uploading, 1 means video and any other value
     * means images; the extras default is 1, so -1 applies only when passed explicitly.
     */
    private int publishMode = -1;
    private String publishContent = "";// 发布内容
    private String publishSummary = "";// 发布简介
    /**
     * Sent as albumMId only when non-empty.
     */
    private String albumId = null;
    /**
     * Number of uploads expected; handleMessage2 compares the collected result count against it to
     * know when every upload is done.
     */
    private int totalCount = 0;
    /**
     * One map per finished upload, holding its index under "key" and the returned storage key
     * under "url", added in completion order.
     */
    private List<Map<String, Object>> uploadResults = new ArrayList<Map<String, Object>>();
    /**
     * Storage keys in input order, filled only after every upload has finished.
     */
    private List<String> uploadedUrls = new ArrayList<String>();
    /**
     * Progress popup shown during uploads; it stays null when publishMode is -1, so later code
     * checks it before use.
     */
    public LoadingPopupView loadingPopup9;
    /**
     * Shared by all upload tasks: the first task that gets a non-empty token stores it here, and
     * later tasks reuse it instead of fetching again.
     */
    public String uploadToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        setupWithCover(this, true);
        readArguments();
    }

    /**
     * Copies the launch extras into fields and starts the matching path; with no extras nothing
     * starts.
     */
    public void readArguments() {
        if (extras == null) {
            return;
        }
        funType = extras.getInt("fun");
        publishMode = extras.getInt("publish_circle_mode", 1);
        publishContent = extras.getString("publish_pic_content");
        publishSummary = extras.getString("publish_pic_summary");
        albumId = extras.getString("albumMId");
        String tags = extras.getString("publish_circle_tags");
        boolean syncToGrowing = extras.getBoolean("publish_circle_to_growthphoto", false);
        String images = extras.getString("publish_pic_list");
        videoPath = extras.getString("publish_video_path");
        videoCover = extras.getString("publish_video_cover");
        mediaId = extras.getString("mId");
        if (publishMode == -1) {
            createAlbum();
            return;
        } else if (publishMode == 1) {
            // Video mode uploads two files, video first and then cover, so after sorting index 0
            // is the video key and index 1 the cover key.
            loadingPopup9 = (LoadingPopupView) new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频上传中").show();
            imagePaths.add(videoPath);
            imagePaths.add(videoCover);
        } else {
            loadingPopup9 = (LoadingPopupView) new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("图片上传中").show();
            // Splits on commas, so "a.jpg,b.jpg" gives two paths; a null or empty list leaves
            // imagePaths empty.
            if (images != null && !images.equals("")) {
                String[] strs = images.split(",");
                for (String str : strs) {
                    imagePaths.add(str);
                }
            }
        }
        if (publishMode == 1) {
            uploadVideo();
        } else {
            uploadImages();
        }
    }

    /**
     * Starts one background task per image, each capturing its own index so its result can be put
     * back in order, since the uploads may finish in any order.
     */
    public void uploadImages() {
        uploadResults.clear();
        uploadResults = new ArrayList<Map<String, Object>>();
        totalCount = imagePaths.size();
        int count = 0;
        for (count = 0; count < imagePaths.size(); count++) {
            String imgurl = imagePaths.get(count);
            int index = count;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    Logger.log("imgurl:" + imgurl);
                    // fetch the upload token, trying up to three times
                    if (StringUtils2.isEmpty(uploadToken)) {
                        uploadToken = TrStatic.fetchQiniuToken();
                    }
                    if (StringUtils2.isEmpty(uploadToken)) {
                        uploadToken = TrStatic.fetchQiniuToken();
                    }
                    if (StringUtils2.isEmpty(uploadToken)) {
                        uploadToken = TrStatic.fetchQiniuToken();
                    }
                    if (StringUtils2.isNotEmpty(uploadToken)) {
                        // The storage key is the value prefixHost gives for "article", a slash and
                        // the file name.
                        String localKey = TrStatic.prefixHost("article") + "/" + StringUtils2.getFileName(imgurl);
                        TrStatic.createUploadManager().put(imgurl, localKey, uploadToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                                if (rinfo.isOK()) {
                                    String imageUrl = response.optString("key");
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("key", index);
                                    map.put("url", imageUrl);
                                    // Posts the index and the returned key as message 2002 for
                                    // handleMessage2 to collect.
                                    sendMessage(2002, map);
                                } else {
                                    // One failed upload ends the whole activity with a failed
                                    // result.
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

    /**
     * Returns result code 2003 with "result" false and closes; success in createAlbum uses the
     * same code with "result" true, so callers must read the boolean.
     */
    public void finishWithFailure() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        intent.putExtras(bundle);
        setResult(2003, intent);
        finish();
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 2002:
                // Results arrive in completion order; the index stored in each map is what
                // restores input order below.
                uploadResults.add((Map<String, Object>) msg.obj);
                if (publishMode != 1) {
                    // Integer percentage of finished uploads, e.g. 2 of 3 done gives 2*100/3 = 66;
                    // video mode skips this because UploadProgressUpdater reports byte progress
                    // instead.
                    final int percent = uploadResults.size() * 100 / totalCount;
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 200 ms later, when the activity may already be gone, so the
                            // check keeps the popup from being touched then.
                            if (activityAlive && percent > 0) {
                                loadingPopup9.setTitle("图片上传中 " + percent + "%");
                            }
                        }
                    }, 200L);
                }

                if (uploadResults.size() == totalCount) {
                    // restore the original order of the uploaded files
                    Collections.sort(uploadResults, new Comparator<Map<String, Object>>() {
                        @Override
                        public int compare(Map<String, Object> a, Map<String, Object> b) {
                            // Compares the stored indexes as numbers, so index 10 sorts after 9
                            // rather than after 1 as strings would.
                            return Integer.valueOf(Integer.parseInt(a.get("key").toString()))
                                    .compareTo(Integer.valueOf(Integer.parseInt(b.get("key").toString())));
                        }
                    });
                    loadingPopup.dismiss();
                    // uploadedUrls ends up parallel to imagePaths, which createAlbum relies on for
                    // the video and cover positions.
                    for (Map<String, Object> result : uploadResults) {
                        uploadedUrls.add(result.get("url").toString());
                    }
                    createAlbum();
                }
                break;
        }
        super.handleMessage2(msg);
    }

    /**
     * Same flow as uploadImages, but each file goes through ImageUploadTask, which also reports
     * byte progress for the video.
     */
    public void uploadVideo() {
        uploadResults.clear();
        uploadResults = new ArrayList<Map<String, Object>>();
        totalCount = imagePaths.size();
        int count = 0;
        for (count = 0; count < imagePaths.size(); count++) {
            String imgurl = imagePaths.get(count);
            x.task().run(new ImageUploadTask(this, imgurl, count));
        }
    }

    /**
     * Sends the album to the createAlbum endpoint as query parameters built from the fields; it
     * runs either directly when publishMode is -1 or after all uploads have been collected.
     */
    private void createAlbum() {
        final Quanzi comment = new Quanzi();
        comment.setUid(TrStatic.getUuid());
        comment.setSummary(publishContent);

        RequestParams params = buildRequestParams(TrStatic.apiUrl + "/createAlbum");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", publishSummary);
        if (StringUtils2.isNotEmpty(albumId)) {
            params.addQueryStringParameter("albumMId", albumId);
        }
        params.addQueryStringParameter("name", publishContent);
        params.addQueryStringParameter("cunId", TrStatic.getCunMId() + "");
        params.addQueryStringParameter("secondCategoryMId", mediaId);

        // Video mode reads the sorted video and cover keys by position; image mode joins the keys,
        // e.g. [a, b, c] becomes "a,b,c", and an empty list sends an empty string.
        if (publishMode == 1) {
            params.addQueryStringParameter("cover", uploadedUrls.get(1));
            params.addQueryStringParameter("videoUrl", uploadedUrls.get(0));
        } else {
            StringBuffer sBuffer = new StringBuffer();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                sBuffer.append(uploadedUrls.get(i));
                if (i < uploadedUrls.size() - 1) {
                    sBuffer.append(",");
                }
            }
            params.addQueryStringParameter("sImages", sBuffer.toString());
        }
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String json, final int flag) {
                // Only flag 2 is handled; when typeCode is not 1 no result is set here, and
                // onFinished still closes the activity.
                if (flag == 2) {// 创建相册
                    ResultBean bean = JsonParser.parse(json, SquareBean.class);
                    if (bean.getTypeCode() == 1) {
                        SquareBean task = (SquareBean) bean.getData();
                        if (loadingPopup9 != null) {
                            loadingPopup9.dismiss();
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("result", true);
                        intent.putExtra("commentBean", task);
                        intent.putExtras(bundle);
                        setResult(2003, intent);
                        // Posts a "hasAlter" event so screens listening on the default EventBus
                        // can refresh.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage().setType("hasAlter"));
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error reports failure and finishes at once.
                finishWithFailure();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Finishes 200 ms after the request ends, whatever its outcome, unless the
                // activity is already gone, e.g. after onError has finished it.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            finish();
                        }
                    }
                }, 200L);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown: while the upload popup is showing it asks
        // whether to stop, and otherwise it just finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingPopup9 != null && loadingPopup9.isShow()) {
                new XPopup.Builder(activity).asConfirm("提示", "是否取消上传图片", "取消上传", "继续等待", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Continuing to wait: the upload popup is shown again after 200
                                // ms.
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activityAlive) {
                                            loadingPopup9.show();
                                        }
                                    }
                                }, 200L);
                            }
                        },
                        new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Stopping: the popup is closed and the caller gets the failed
                                // result.
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activityAlive) {
                                            loadingPopup9.dismiss();
                                            finishWithFailure();
                                        }
                                    }


                                }, 200L);
                            }
                        }, false).show();
                return false;
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
