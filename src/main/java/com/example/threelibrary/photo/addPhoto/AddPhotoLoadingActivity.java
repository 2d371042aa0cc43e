/*
 * Uploads the media named in the launch extras to Qiniu storage, then registers it through the
 * addPhotos endpoint and returns result code 2003 with a boolean "result" extra. readArguments
 * picks the path: mode 1 sends a video and its cover through ImageUploadTask, mode -1 submits at
 * once without uploading, and any other mode uploads each listed image through an inline runnable.
 * Each successful upload passes its list index and stored key to sendMessage with code 2002.
 * handleMessage2 gathers these, restores list order once all have arrived, and calls submitPhotos.
 * A failed upload or a token that cannot be fetched ends the screen through finishWithFailure.
 */
package com.example.threelibrary.photo.addPhoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Quanzi;
import com.example.threelibrary.model.RecentPhoto;
import com.example.threelibrary.model.ResultBean;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class AddPhotoLoadingActivity extends BaseActivity {
    private List<String> pendingPaths = new ArrayList<>();
    /**
     * Loading popup for the upload phase; it stays null in mode -1 and when there are no extras,
     * which is why the success path and onKeyDown check it for null.
     */
    public LoadingPopupView loadingPopup11;
    private String videoPath="",videoCoverPath="";
    private int   publishMode = -1 ;
    private String summary="";
    private String	albumId="";
    /**
     * Number of uploads started by the last uploadImages or uploadVideo call; handleMessage2
     * submits only when the collected results reach this count.
     */
    private int totalCount = 0;

    private List<Map<String, Object>> uploadResults = new ArrayList<>();
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Token shared by all upload runnables of this screen; a runnable that finds it empty fetches
     * one and leaves it here for the rest.
     */
    public String uploadToken = "";


    /**
     * Tells the caller the publish failed, with code 2003 and result=false, then closes; used by
     * upload failures, a missing token and the back-key cancel.
     */
    public void finishWithFailure() {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putBoolean("result", false);
        intent.putExtras(extras);
        setResult(2003 , intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        setupWithCover(this , true);
        readArguments();

    }


    public void readArguments() {
        Bundle extras = this.extras;
        if (extras == null) {
            return;
        }
        // A missing key defaults to 1, so a launch without a mode is handled as a video upload.
        publishMode = extras.getInt("publish_circle_mode", 1);
        summary = extras.getString("publish_pic_content");
        albumId = extras.getString("albumMId" );
        funType = extras.getInt("fun" );
        extras.getString("publish_circle_tags");
        extras.getBoolean("publish_circle_to_growthphoto", false);
        String picLisst =  extras.getString("publish_pic_list");
        videoPath = extras.getString("publish_video_path");
        videoCoverPath = extras.getString("publish_video_cover");
        mediaId = extras.getString("mId" );

        // Mode -1 skips uploading entirely; uploadedUrls is still empty, so addPhotos receives an
        // empty sImages string along with the summary and album.
        if (publishMode==-1){
            submitPhotos();
            return;
        }else if (publishMode == 1) {
            loadingPopup11 = (LoadingPopupView) new XPopup.Builder(this.activity).hasShadowBg(Boolean.FALSE).dismissOnTouchOutside(Boolean.FALSE).asLoading("视频上传中").show();

            // Order matters: submitPhotos reads the video's key from index 0 and the cover's key
            // from index 1.
            pendingPaths.add(videoPath);
            pendingPaths.add(videoCoverPath);
        }else  {
            loadingPopup11 = (LoadingPopupView) new XPopup.Builder(this.activity).hasShadowBg(Boolean.FALSE).dismissOnTouchOutside(Boolean.FALSE).asLoading("图片上传中").show();

            // A comma-separated list such as "a.jpg,b.jpg" gives two pending paths in that order;
            // a null or empty list adds none.
            if (picLisst!=null&&!picLisst.equals(""))    {
                String[] split = picLisst.split(",");
                for (String picPath : split) {
                    pendingPaths.add(picPath);
                }
            }
        }

        if(publishMode ==  1){
            uploadVideo();
        }else{
            uploadImages();
        }

    }

    public void uploadImages() {
        uploadResults.clear();
        uploadResults=new ArrayList<>();
        totalCount = pendingPaths.size();

        for (int i = 0 ;i<pendingPaths.size();i++){;
            String path= pendingPaths.get(i);
            int index = i;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Logger.info("imgurl:" + path);
                    // The token is fetched up to three times while it stays empty; only after that
                    // does this image give up through finishWithFailure.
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
                        String str =TrStatic.prefixHost("article") + "/" + StringUtils2.getFileName(path );

                        TrStatic.createUploadManager().put(path, str, uploadToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // The stored key from the response travels with the image's index
                                // so the final list can be rebuilt in order; one failed image ends
                                // the whole publish.
                                if (info.isOK()) {
                                    String id = res.optString("key");
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("key", index);
                                    map.put("url", id);
                                    sendMessage(2002, map);
                                }else {
                                    finishWithFailure();
                                }
                            }
                        }, null);
                    } else {
                        finishWithFailure();
                    }
                }
            } ;
            x.task().run(runnable);


        }

    };
    /**
     * Gathers the index and key maps that the upload callbacks send with code 2002. Image modes
     * also show a percentage. Once the results reach totalCount they are sorted by index, their
     * keys are appended to uploadedUrls, and submitPhotos runs. Every message, 2002 included, is
     * then passed on to the base handler.
     */
    @Override
    public void handleMessage2(Message message) {

        if (message.what == 2002) {
            Map<String, Object> map = (Map<String, Object>) message.obj;
            uploadResults.add(map);
            if (publishMode != 1) {
                // Whole-number share of finished uploads: 3 results of 4 gives 300/4 = 75; a zero
                // total gives 0 rather than dividing by zero.
                int percent = totalCount > 0 ? (uploadResults.size() * 100) / totalCount : 0 ;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Runs 200 ms later and only while the activity is alive, so the title is
                        // not changed on the popup of a finished screen.
                        if (activityAlive && percent>0) {
                            loadingPopup11.setTitle("图片上传中 " + percent + "%");
                        }
                    }
                };
                x.task().postDelayed(runnable , 200);

            }
            if (uploadResults.size() == totalCount) {
                // 按上传序号恢复原始顺序
                Collections.sort(uploadResults, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        // The index is stored as an Object, so it is parsed back from its string
                        // form; a completion order of 2, 0, 1 sorts to 0, 1, 2.
                        return Integer.valueOf(Integer.parseInt(o1.get("key").toString())).compareTo(Integer.valueOf(Integer.parseInt(o2.get("key").toString())));
                    }
                });
                loadingPopup.dismiss();

                Iterator<Map<String, Object>> it = uploadResults.iterator();
                while (it.hasNext()) {
                    uploadedUrls.add(it.next().get("url").toString());
                }
                submitPhotos();
            }


        }
        super.handleMessage2(message);
    }



    private void submitPhotos() {
        Quanzi Quanzi = new Quanzi();
        Quanzi.setUid(TrStatic.getUuid( ) );
        Quanzi.setSummary(summary  );
        String Url = TrStatic.baseUrl +"/addPhotos";
        RequestParams requestParams = buildRequestParams(Url );
        requestParams.addQueryStringParameter("uuid" , TrStatic.getUuid());
        requestParams.addQueryStringParameter("summary" , summary);
        requestParams.addQueryStringParameter("albumMId" , albumId);
        requestParams.addQueryStringParameter("secondCategoryMId" , mediaId);
        if (publishMode ==1){
            // If the cover finishes first, results arrive as index 1 then index 0, but the sort
            // still leaves the video key at 0 and the cover key at 1.
            requestParams.addQueryStringParameter("cover" ,  uploadedUrls.get(1));
            requestParams.addQueryStringParameter("videoUrl" ,  uploadedUrls.get(0));
        }else {
            StringBuffer stringBuffer = new StringBuffer();
            int i5 = 0 ;
            // Joins keys with commas and no trailing comma: k1, k2, k3 become "k1,k2,k3", a single
            // key stays bare, and no keys give an empty string.
            while( i5 < uploadedUrls.size() ){
                stringBuffer.append(uploadedUrls.get(i5));
                if (i5 < uploadedUrls.size() - 1) {
                    stringBuffer.append(",");
                }

                i5 += 1;
            }

            requestParams.addQueryStringParameter("sImages" , stringBuffer.toString());

        }

        // Failure is set as the default result before the request goes out, so an error, a cancel
        // or a non-success reply still returns result=false when onFinished closes the screen;
        // only the success branch overrides it.
        Intent failIntent = new Intent();
        failIntent.putExtra("result", false);
        setResult(2003 , failIntent);
        TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int from) {
                if (from ==2){
                    ResultBean resultBean = JsonParser.fromJson(result, RecentPhoto.class);
                    if( resultBean.getTypeCode() == 1 ){
                        List dataList = resultBean.getDataList();
                        if (loadingPopup11!=null) {
                            loadingPopup11.dismiss();
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("result" , true);
                        intent.putExtras(bundle);
                        // New items are broadcast on the default EventBus as "addPhotoList" before
                        // the result switches to true; the screen itself closes in onFinished.
                        EventBus.getDefault().post(new EventMessage("addPhotoList" ).setData(dataList));
                        setResult(2003 , intent);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closing waits 200 ms and checks activityAlive, so a screen already finished by a
                // failure or the back key is not finished twice.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive){
                            finish();
                        }
                    }
                };
                x.task().postDelayed(runnable , 200);

            }
        });



    }

    /**
     * Back during an upload asks for confirmation. onConfirm keeps waiting and re-shows the
     * loading popup. onCancel dismisses it and reports failure. Uploads already started are not
     * cancelled here. With no popup showing, back closes with the failure result set when
     * addPhotos was sent.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK ){
            if ( loadingPopup11!=null&& loadingPopup11.isShow()) {
                new XPopup.Builder(activity).asConfirm("提示" , "是否取消上传图片" , "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (activityAlive){
                                        loadingPopup11.show();
                                    }
                            }
                        };
                        x.task().postDelayed(runnable , 200);


                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (activityAlive){
                                        loadingPopup11.dismiss();
                                        finishWithFailure();
                                    }
                            }
                        };
                        x.task().postDelayed(runnable , 200);

                    }
                }, false).show();
                return false;
            }
            finish();
            return false;
        }
        return super.onKeyDown(i , keyEvent);
    }

    /**
     * Same bookkeeping as uploadImages, but each path goes to an ImageUploadTask, which also
     * reports byte progress; the loop index becomes the task index, so the video is 0 and the
     * cover is 1.
     */
    public void uploadVideo() {
        uploadResults.clear();
        uploadResults=new ArrayList<>();
        totalCount = pendingPaths.size();

        for (int i = 0 ;i<pendingPaths.size();i++){
            String path= pendingPaths.get(i);
            x.task().run(new ImageUploadTask(this,path,i));
        }

    }
}
