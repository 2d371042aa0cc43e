/*
 * Drives one publish to the square: it reads the intent extras, uploads the chosen files to Qiniu,
 * then sends a /postSquare request with the resulting URLs. Mode -1 posts at once. Mode 1 uploads
 * a video and its cover through MediaUploadTask, and any other mode uploads a comma-separated
 * image list, or posts at once if that list is empty. Every successful upload sends message 2002
 * carrying its index and URL; handleMessage2 collects these and, once the count reaches
 * totalUploads, orders them by index and calls publishSquare. Any failure goes through
 * finishWithError, which records the draft and closes with a failure code.
 */
package com.example.threelibrary.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.example.threelibrary.AppConfig;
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

import app.draft.DraftState;
import cache.PublishDraftRequest;
import log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class PublichLoadingActivity extends BaseActivity {

    /**
     * Local paths in upload order; a path's position becomes the "key" that restores this order
     * after uploads finish in any order. Video mode holds exactly the video, then the cover.
     */
    private List<String> pendingFiles = new ArrayList<>();//需要上传的文件
    private String videoPath = "";//视频地址
    private String videoCoverPath = "";//视频封面地址
    /**
     * -1 until the extras are read; -1 posts without uploading, 1 is video mode and every other
     * value is image mode.
     */
    private int publishMode = -1;
    private String summary = "";
    private String sourceCunMId = "";
    /**
     * Number of uploads started, set before the tasks run; both the percent shown and the all-done
     * check divide or compare by it.
     */
    private int totalUploads = 0;
    /**
     * One map per finished upload, {"key": index, "url": stored key}, in arrival order.
     */
    private List<Map<String, Object>> uploadResults = new ArrayList<>();
    /**
     * Upload URLs in pendingFiles order, filled once every upload has reported; publishSquare
     * reads them.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Shown in video and image modes and left null in mode -1, which is why publishSquare checks
     * it before dismissing.
     */
    public LoadingPopupView loadingPopup6;
    /**
     * Shared by every upload task of this screen; once one task fills it, later tasks that find it
     * non-empty skip the fetch.
     */
    public String uploadToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        setupWithCover(this, true);
        // Reading the extras also starts the upload or post, so the work begins as soon as the
        // screen is created.
        readIntentArguments();

    }

    /**
     * Starts one background task per image; each fills uploadToken if needed, uploads under the
     * "article" prefix and reports through message 2002. A failed upload or a missing token ends
     * the publish through finishWithError.
     */
    public void uploadImages() {
        uploadResults.clear();
        uploadResults = new ArrayList<>();
        totalUploads = pendingFiles.size();
        for (int position = 0; position < pendingFiles.size(); position++) {
            String imgurl = pendingFiles.get(position);
            // Copied into a final local so each task reports the index of its own file, not a
            // later loop value.
            final int positionk = position;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    Logger.log("imgurl:" + imgurl);
                    // try up to three times to obtain an upload token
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
                        String key = TrStatic.prefixHost("article") + "/" + StringUtils2.getFileName(imgurl);
                        //开始上传
                        TrStatic.createUploadManager().put(imgurl, key, uploadToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // The response's "key" is the storage key the file was saved
                                // under, and it is what publishSquare later sends as the image
                                // URL.
                                if (info.isOK()) {
                                    String url = res.optString("key");
                                    Map map = new HashMap();
                                    map.put("key", positionk);
                                    map.put("url", url);
                                    sendMessage(2002, map);
                                } else {
                                    finishWithError("fail_02");

                                }
                            }
                        }, null);
                    } else {
                        // Reached only after all three fetches left the token empty.
                        finishWithError("fail_03");

                    }
                }
            });

        }
    }

    /**
     * Video-mode counterpart of uploadImages: the same reset and count, but each file goes to a
     * MediaUploadTask, which uses the "article1" prefix and feeds the popup with per-file
     * progress.
     */
    public void uploadVideo() {
        uploadResults.clear();
        uploadResults = new ArrayList<>();
        totalUploads = pendingFiles.size();
        //开始上传
        for (int position = 0; position < pendingFiles.size(); position++) {
            String imgurl = pendingFiles.get(position);
            x.task().run(new MediaUploadTask(this,imgurl,position));
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 2002) {
            Map data = (Map) msg.obj;
            uploadResults.add(data);
            if (publishMode != 1) {
                // Integer percent of files finished: with 3 images, the second result gives 2 *
                // 100 / 3 = 66, shown as "图片上传中 66%". Video mode skips this because
                // UploadProgressUpdater shows its own percent.
                int progress = uploadResults.size() * 100 / totalUploads;
                int finalProgress = progress;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            // The update is delayed 200 ms and dropped if the activity has gone in
                            // the meantime.
                            if (finalProgress > 0) {
                                loadingPopup6.setTitle("图片上传中 " + finalProgress + "%");
                            }
                        }
                    }
                }, 200);
            }
            // Only the last result passes this check. Results may arrive in any order, e.g.
            // indices 2, 0, 1, and the sort by the numeric "key" restores 0, 1, 2 so the URLs line
            // up with pendingFiles.
            if (uploadResults.size() == totalUploads) {
                //视频只传了两个
                Collections.sort(uploadResults, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        Integer key1 = Integer.parseInt(o1.get("key").toString());
                        Integer key2 = Integer.parseInt(o2.get("key").toString());
                        return key1.compareTo(key2);
                    }
                });
                loadingPopup.dismiss();
                // After sorting, in video mode uploadedUrls[0] is the video and uploadedUrls[1]
                // the cover, matching the indices publishSquare reads.
                for (Map map : uploadResults) {
                    uploadedUrls.add(map.get("url").toString());
                }
                publishSquare();
            }
        }
        // Every message, 2002 or not, is still passed to the base class.
        super.handleMessage2(msg);
    }


    /**
     * In video mode this needs exactly two URLs, ordered video then cover; otherwise it sends all
     * image URLs joined. When mode -1, or image mode with no files, calls it, sImages is empty.
     */
    private void publishSquare() {
        Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(this.summary);
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/postSquare");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", this.summary);
        params.addQueryStringParameter("secondCategoryMId", mediaId);
        params.addQueryStringParameter("fromCunMId", sourceCunMId);
        // Video mode sends the cover from index 1 and the video from index 0.
        if (publishMode == 1) {
            params.addQueryStringParameter("cover", uploadedUrls.get(1));
            params.addQueryStringParameter("videoUrl", uploadedUrls.get(0));
        } else {
            // Joins URLs with commas only between items: [a, b, c] gives "a,b,c".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                String imgUrl = uploadedUrls.get(i);
                sb.append(imgUrl);
                if (i < uploadedUrls.size() - 1) {
                    sb.append(",");
                }
            }
            params.addQueryStringParameter("sImages", sb.toString());
        }
        params.addQueryStringParameter("fun", "2");
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {

            @Override
            public void onSuccess(String result, int type) {
                // Only a callback of type 2 is acted on; any other type sets no result here before
                // onFinished closes the screen.
                if (type == 2) {
                    ResultBean<SquareBean> bean = JsonParser.parse(result, SquareBean.class);
                    // typeCode 1 is success: the popup closes, the caller gets result true with
                    // the new SquareBean as "commentBean" under code 2003, and the same bean is
                    // posted on EventBus as "publishCommentBean".
                    if (bean.getTypeCode() == 1) {
                        SquareBean data = bean.getData();
                        LoadingPopupView popup = loadingPopup6;
                        if (popup != null) {
                            popup.dismiss();
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("result", true);
                        intent.putExtra("commentBean", data);
                        intent.putExtras(bundle);
                        EventBus.getDefault().post(new EventMessage("publishCommentBean").setData(data));
                        setResult(2003, intent);
                        // Overwrites the draft stored under failedCircleKey with an empty value
                        // once the post has gone through.
                        AppConfig.cacheDao.save(new PublishDraftRequest(TrStatic.failedCircleKey(), ""));
                    } else {
                        // Any other typeCode is handled the same way as a network error.
                        finishWithError("fail_06");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                finishWithError("fail_06");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            // This runs after success and error alike, so the activity always closes 200 ms later.
            // On error finishWithError has set the result already.
            @Override
            public void onFinished() {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            finish();
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Reports failure with a code and closes. Codes: fail_01 user cancel, fail_02/fail_03 image
     * upload/token, fail_04/fail_05 video-mode upload/token, fail_06 /postSquare. The draft is kept
     * under TrStatic.failedCircleKey() for the square's retry/cancel banner.
     */
    public void finishWithError(String key) {
        // Saves the files, finished URLs, summary, mediaId and percent done. Math.max keeps the
        // divisor at least 1 when nothing was uploaded (mode -1 or no images), giving 0; with 1 of
        // 4 done it gives 25.
        DraftState.keepFailed(pendingFiles, uploadedUrls, summary, mediaId, uploadResults.size() * 100 / Math.max(totalUploads, 1));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        bundle.putString("msg_code", key);
        intent.putExtras(bundle);
        // Success and failure both use code 2003; the caller tells them apart by the "result"
        // boolean.
        setResult(2003, intent);
        finish();
    }

    /**
     * Does nothing without extras, so no upload or post starts and the screen stays open.
     */
    public void readIntentArguments() {
        Bundle bundle = extras;
        if (bundle == null) {
            return;
        }
        // A missing mode extra means 1, so the screen defaults to video mode.
        publishMode = bundle.getInt("publish_circle_mode", 1);
        summary = extras.getString("publish_pic_content");
        sourceCunMId = extras.getString("fromCunMId");
        String tags = extras.getString("publish_circle_tags");
        boolean shareToCircle = extras.getBoolean("publish_circle_to_growthphoto", false);
        String imgList = extras.getString("publish_pic_list");
        videoPath = extras.getString("publish_video_path");
        videoCoverPath = extras.getString("publish_video_cover");
        mediaId = extras.getString("mId");
        // Mode -1 posts right away with no popup, no files and an empty sImages value.
        if (publishMode == -1) {
            publishSquare();
            return;
        }
        if (publishMode == 1) {
            // The popup ignores back presses and outside touches, so the back key reaches
            // onKeyDown, which asks before cancelling.
            loadingPopup6 = (LoadingPopupView) new XPopup.Builder(activity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading("视频上传中")
                    .show();
            // Video first, cover second: these become indices 0 and 1, which UploadProgressUpdater
            // and publishSquare rely on.
            pendingFiles.add(videoPath);
            pendingFiles.add(videoCoverPath);
        } else {
            loadingPopup6 = (LoadingPopupView) new XPopup.Builder(activity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading("图片上传中")
                    .show();
            // A null or empty list leaves pendingFiles empty, and the post is then sent without
            // uploads.
            if (imgList != null && !imgList.equals("")) {
                String[] imgs = imgList.split(",");
                for (String imgurl : imgs) {
                    pendingFiles.add(imgurl);
                }
            }
        }
        if (publishMode == 1) {
            uploadVideo();
        } else if (pendingFiles.isEmpty()) {
            publishSquare();
        } else {
            uploadImages();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the loading popup is up, back opens a confirm dialog instead of leaving, with
            // both buttons shown because of the final false.
            if (loadingPopup6 != null && loadingPopup6.isShow()) {
                new XPopup.Builder(activity)
                        .asConfirm("提示", "是否取消上传图片"
                                , "取消上传", "继续等待", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The confirm callback calls show() on the loading popup
                                        // again after 200 ms. The cancel callback ends the publish
                                        // with fail_01.
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activityAlive) {
                                                    loadingPopup6.show();
                                                }
                                            }
                                        }, 200);
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activityAlive) {
                                                    loadingPopup6.dismiss();
                                                    finishWithError("fail_01");
                                                }
                                            }
                                        }, 200);
                                    }
                                }, false)
                        .show();
                // Returns without calling super, so the default back handling does not also close
                // the screen.
                return false;
            } else {
                // With no popup showing, back closes the screen without calling setResult here.
                finish();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
