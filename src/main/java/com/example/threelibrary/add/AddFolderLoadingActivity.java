/*
 * Builds a new folder on the server from publish arguments, first uploading any chosen images, or
 * a video and its cover, to Qiniu storage on worker tasks. onCreate calls readArguments. In mode
 * -1 that goes straight to createFolder; otherwise it fills pendingPaths and starts uploadImages
 * or uploadVideo. Each successful upload sends message 2002 with its index and storage key.
 * handleMessage2 collects these in mss, and once the count reaches totalCount it sorts them into
 * newS and calls createFolder. The outcome goes back to the caller under result code 2003, with
 * result true or false; a failed token fetch or upload gives false.
 */
package com.example.threelibrary.add;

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
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddFolderLoadingActivity extends BaseActivity {

    /**
     * Local paths to upload, in the order given. Each path's position becomes the "key" in its
     * result map, so the order can be restored however the uploads finish.
     */
    private List<String> pendingPaths = new ArrayList<>();

    /**
     * Public so ProgressUpdater can change its title. It stays null in mode -1, where no popup is
     * shown.
     */
    public LoadingPopupView loadingPopup3;
    private String content = "";
    private String summary = "";
    /**
     * Sent as albumMId only when it is not empty.
     */
    private String albumId = null;
    /**
     * Number of uploads started. handleMessage2 compares the size of mss with it to tell when
     * every upload has reported.
     */
    private int totalCount = 0;
    /**
     * One map per finished upload, holding "key" (the path's index) and "url" (the key the storage
     * returned), in arrival order.
     */
    private List<Map<String, Object>> mss = new ArrayList<>();
    /**
     * Storage keys in pendingPaths order. In video mode index 0 is the video and index 1 the
     * cover, because readArguments adds them in that order.
     */
    private List<String> newS = new ArrayList<>();

    /**
     * Upload token shared by all upload tasks of this activity. The first worker that finds it
     * empty fetches it, and later uploads reuse it.
     */
    public String token="";
    /**
     * Sends the GET that creates the folder. mediaId must already be set, which readArguments does
     * before any path reaches here. In mode -1 newS is empty, so sImages is sent as an empty
     * string.
     */
    private void createFolder()  {

        Quanzi data=new Quanzi();
        data.setUid(TrStatic.getUuid());
        data.setSummary(this.content);
        String url = TrStatic.apiUrl + "/createFolder";
        RequestParams params = buildRequestParams(url);

        params.addQueryStringParameter("summary", summary);
        if(StringUtils2.isNotEmpty(albumId)) params.addQueryStringParameter("albumMId", albumId);
        params.addQueryStringParameter("name", content);
        params.addQueryStringParameter("fun", "" + extras.getInt("fun"));
        params.addQueryStringParameter("cunId",TrStatic.getCunMId()+"");
        params.addQueryStringParameter("secondCategoryMId",mediaId);
        // Video mode reads indexes 0 and 1, so both the video and the cover must have uploaded.
        if(polishMode==1){
            params.addQueryStringParameter("cover", newS.get(1));
            params.addQueryStringParameter("videoUrl", newS.get(0));

        }else {
            // Joins the keys with commas, e.g. ["a","b","c"] gives "a,b,c", with no trailing
            // comma.
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < newS.size(); i++) {
                sbf.append(newS.get(i));
                if (i < newS.size() - 1) {
                    sbf.append(",");
                }
            }

            params.addQueryStringParameter("sImages", sbf.toString());
        }


        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String data, int register) {
                // Only a register value of 2 is parsed. For any other value no result is set here,
                // and onFinished still closes the screen.
                if (register == 2) {
                    ResultBean b=JsonParser.parse(data, SquareBean.class);
                    // A type code of 1 returns result true with the SquareBean under "commentBean"
                    // and posts a "hasAlter" event. Any other code sets no result here.
                    if(b.getTypeCode()==1){
                        SquareBean bean=(SquareBean) b.getData();
                        if(loadingPopup3!=null) loadingPopup3.dismiss();
                        Intent it = new Intent();
                        Bundle bd = new Bundle();
                        bd.putBoolean("result", true);
                        it.putExtra("commentBean",bean);
                        it.putExtras(bd);
                        AddFolderLoadingActivity.this.setResult(2003, it);
                        EventBus.getDefault().post(new EventMessage().setType("hasAlter"));
                    }
                }
            }

            @Override
            public void onFinished() {
                // Runs after success or failure and closes the screen 200 ms later if it is still
                // alive. Whatever result onSuccess set is what the caller receives.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            finish();
                        }
                    }
                }, 200);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                finishWithCancel();
            }
        });
    }

    /**
     * Returns result false under code 2003 and closes the screen. Upload callbacks call it as well
     * when a token or an upload fails.
     */
    public void finishWithCancel() {
        Intent it = new Intent();
        Bundle bd = new Bundle();
        bd.putBoolean("result", false);
        it.putExtras(bd);
        AddFolderLoadingActivity.this.setResult(2003, it);
        AddFolderLoadingActivity.this.finish();
    }

    private String videopath = "", videoCoverPath = "";

    /**
     * 模式, -1 直接创建, 1 视频, 其他 图片
     */
    private int polishMode = -1;

    /**
     * Returns early when there are no extras, which leaves the screen open with nothing started. A
     * missing publish_circle_mode defaults to 1, the video mode.
     */
    public void readArguments() {
        Bundle bundle = extras;
        if (bundle == null) {
            return;
        }
        funType = bundle.getInt("fun");
        polishMode = extras.getInt("publish_circle_mode", 1);

        content = extras.getString("publish_pic_content");
        summary = extras.getString("publish_pic_summary");
        albumId = extras.getString("albumMId");
        extras.getString("publish_circle_tags");

        extras.getBoolean("publish_circle_to_growthphoto", false);


        String pics = extras.getString("publish_pic_list");
        videopath = extras.getString("publish_video_path");
        videoCoverPath = extras.getString("publish_video_cover");
        mediaId=extras.getString("mId");
        // Mode -1 creates the folder at once, with no popup and no uploads.
        if(polishMode==-1){
            createFolder();
            return;
        }
        // The video is added before the cover, which fixes their indexes 0 and 1 in newS.
        if (polishMode == 1) {
            loadingPopup3 = (LoadingPopupView) new XPopup.Builder(activity)
                    .dismissOnTouchOutside(false).dismissOnBackPressed(false).asLoading("视频上传中").show();
            pendingPaths.add(videopath);
            pendingPaths.add(videoCoverPath);
        } else {
            loadingPopup3 = (LoadingPopupView) new XPopup.Builder(activity)
                    .dismissOnTouchOutside(false).dismissOnBackPressed(false).asLoading("图片上传中").show();

            // With a null or empty list nothing is queued, so uploadImages starts no task and no
            // 2002 message comes back.
            if (pics != null && !pics.equals("")) {
                for (String s : pics.split(",")) {
                    pendingPaths.add(s);
                }
            }
        }
        if (polishMode == 1) {
            uploadVideo();
        } else {
            uploadImages();
        }
    }

    /**
     * Starts one x.task() worker per path, each capturing its own index. Results arrive through
     * message 2002, or the screen closes with result false on any failure.
     */
    public void uploadImages() {
        // 存储上传回调返回信息
        mss.clear();
        mss = new ArrayList<>();
        totalCount = pendingPaths.size();
        for (int i = 0; i < pendingPaths.size(); i++) {
            final String q = pendingPaths.get(i);
            final int index = i;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    // 获取七牛token,并上传
                    Logger.log("imgurl:" + q);
                    // Tries up to three times to fetch a token. Workers that run at the same time
                    // may each see it empty and fetch one.
                    if (StringUtils2.isEmpty(token)) {
                        token = TrStatic.fetchQiniuToken();
                    }
                    if (StringUtils2.isEmpty(token)) {
                        token = TrStatic.fetchQiniuToken();
                    }
                    if (StringUtils2.isEmpty(token)) {
                        token = TrStatic.fetchQiniuToken();
                    }
                    if (StringUtils2.isNotEmpty(token)) {
                        // The storage key is the "article" prefix, a slash and the file name, so
                        // two paths with the same file name get the same key.
                        final String key = TrStatic.prefixHost("article") + "/" + StringUtils2.getFileName(q);

                        UpCompletionHandler completion = new UpCompletionHandler() {
                            @Override
                            public void complete(String keys, ResponseInfo info, JSONObject respmss) {
                                // 上传成功
                                if (info.isOK()) {
                                    // The key the storage returns is what is sent on as the "url".
                                    final String name = respmss.optString("key");
                                    final String imgUrl = name;

                                    Map<String, Object> ms = new HashMap<>();
                                    ms.put("key", index);
                                    ms.put("url", imgUrl);
                                    sendMessage(2002, ms);
                                } else {
                                    // 上传失败
                                    finishWithCancel();
                                }

                            }
                        };
                        // No upload options are passed, so there is no per-file progress. The
                        // popup title counts finished files instead.
                        TrStatic.createUploadManager().put(q, key, token, completion, null);
                    } else {
                        finishWithCancel();
                    }
                }
            });
        }
    }

    @Override
    public void handleMessage2(final Message msg) {
        // Both image and video uploads report through message 2002.
        if (msg.what == 2002) {
            final Map<String, Object> ms = (Map<String, Object>) msg.obj;
            mss.add(ms);
            if (polishMode != 1) {
                int max = totalCount;
                // Integer percent of finished files, e.g. 3 of 4 gives 300 / 4 = 75. The title
                // changes 200 ms later, and only when the value is above 0.
                final int per = mss.size() * 100 / max;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            if (per > 0) {
                                loadingPopup3.setTitle("图片上传中 " + per + "%");
                            }

                        }
                    }
                }, 200);
            }
            // 全部上传完成后按序号排序，再创建
            if (mss.size() == totalCount) {
                // Orders the results by their index, e.g. arrival order 2, 0, 1 becomes 0, 1, 2,
                // so that newS follows pendingPaths.
                Collections.sort(mss, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        return Integer.valueOf(Integer.parseInt(o1.get("key").toString())).compareTo(Integer.parseInt(o2.get("key").toString()));
                    }

                });
                loadingPopup.dismiss();
                int len = mss.size();
                for (int k = 0; k < len; k++) {
                    newS.add(mss.get(k).get("url").toString());
                }

                createFolder();
            }
        }
        super.handleMessage2(msg);
    }

    /**
     * Works like uploadImages, but each file runs in an UploadTask, which also reports byte
     * progress. Only index 0, the video, updates the title.
     */
    public void uploadVideo() {
        // 存储上传回调返回信息
        mss.clear();
        mss = new ArrayList<>();
        totalCount = pendingPaths.size();
        for (int i = 0; i < pendingPaths.size(); i++) {
            final String q = pendingPaths.get(i);
            x.task().run(new UploadTask(this, q, i));
        }
    }

    /**
     * readArguments runs last, after the layout and setup, since it may show the popup or start
     * the request at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_loading);
        setupWithCover(this, true);
        readArguments();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the upload popup is showing, back asks whether to cancel. The confirm listener
        // shows the popup again after 200 ms; the cancel listener dismisses it and finishes with
        // result false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingPopup3 != null && loadingPopup3.isShow()) {
                new XPopup.Builder(activity).asConfirm("提示",
                        "是否取消上传图片",
                        "取消上传", "继续等待",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activityAlive) {
                                            loadingPopup3.show();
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
                                            loadingPopup3.dismiss();
                                            finishWithCancel();
                                        }
                                    }
                                }, 200);

                            }
                        }, false).show();
                // Returning false here without calling super keeps the default back handling from
                // running.
                return false;
            } else {
                // With no popup showing, the screen closes with no result set here.
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
