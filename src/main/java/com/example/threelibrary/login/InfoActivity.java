/*
 * Lets a logged-in user edit nickname, sex, birthday and avatar. On creation it fills the form
 * from the user object cached under "userinfo". On Android 5.0 and above it also builds a Qiniu
 * upload manager and fetches an upload token. Tapping the avatar opens the gallery; the picked
 * image comes back through onActivityResult, is uploaded with the stored token, and the returned
 * key is kept in avatarKey. Tapping send calls submitInfo, which sends the form plus any avatarKey
 * to /userinfo, re-caches the returned user, posts a "myinfoChange" event and closes the screen.
 */
package com.example.threelibrary.login;

import com.luck.picture.lib.config.PictureConfig;
import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allen.library.SuperTextView;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.QiniuBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.luck.picture.lib.basic.PictureSelector;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView nicknameText;
    private TextView birthdayText;
    private Spinner sexSpinner;
    private ViewGroup sendView;
    private ImageView headerImage;
    private String storageDir;
    private UploadManager uploadManager;
    /**
     * Set only in fetchUploadToken's success callback; onActivityResult treats null or empty as
     * not ready and requests a new one.
     */
    private String uploadToken;
    private String localImagePath;
    /**
     * Reloaded from the cache each time fillUserInfo runs.
     */
    private UserInfo userInfo;
    /**
     * Full image address built from imageHost plus the returned key; used only to show the new
     * avatar as a preview.
     */
    private String avatarUrl;
    /**
     * Starts empty so submitInfo leaves the avatar parameter out until an upload has completed.
     */
    private String avatarKey=""; //七牛返回的key
    private SuperTextView myCunText;
    /**
     * Order matters: the layout is set before initViews looks up views, and fillUserInfo runs last
     * because it writes into those views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_info);
        useEventBus=true;
        super.setupActivity(this);
        initViews();
        //小于5.0不支持
        if (TrStatic.isBelowLollipop()) {
            TrStatic.showToast("你的手机版本低于android5.0，将不能更新头像");
        } else {
            // Creating the upload manager and requesting the token here gives the token time to
            // arrive before the user picks an image.
            Configuration config = new Configuration.Builder().build();
            storageDir = Environment.getExternalStorageDirectory().getPath();
            String localTempImgDir = storageDir;
            String localTempImageFileName = "/temp.png";
            String filePath = localTempImgDir + localTempImageFileName;
            uploadManager = TrStatic.createUploadManager();
            fetchUploadToken();
        }
        fillUserInfo();
    }

    // 请求存储权限
    private void requestStoragePermission() {
        // The permission request with code 2 is made only when write access is missing. The
        // gallery is opened right after the request call either way, without waiting for the
        // user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            Log.d("mama", "权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);//自定义的code
        }
        TrStatic.startAppGallery(activity);
    }

    @Override
    public void handleEvent(EventMessage event) {
        // Reloads the form only for code 10005 carrying the "myinfoChange" message; every event is
        // then passed on to the base handler.
        if (event.getCode()==10005&&event.getMessage()=="myinfoChange") {
            fillUserInfo();
        }
        super.handleEvent(event);
    }

    /**
     * Binds the form views and routes clicks on birthday, nickname, send, avatar and the my_cun
     * row to onClick.
     */
    public void initViews() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true).statusBarColor(R.color.main).init();
        nicknameText = findViewById(R.id.nickname);
        birthdayText = findViewById(R.id.daySelect);
        TextView txtBirthday;
        txtBirthday = findViewById(R.id.birthday);
        sexSpinner = findViewById(R.id.sp);
        sendView = findViewById(R.id.send);
        headerImage = findViewById(R.id.header);
        myCunText=findViewById(R.id.my_cun);
        birthdayText.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        sendView.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        myCunText.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.daySelect) {
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based, so one is added before display: month
                    // index 0 is shown as month 1.
                    birthdayText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                }
            };
            // The initial month argument 1 is also zero-based, so the dialog opens on the second
            // month of that year.
            DatePickerDialog dialog = new DatePickerDialog(this, 0, listener, 1990, 1, 2);
            dialog.show();
        } else if (v.getId() == R.id.nickname) {

        } else if (v.getId() == R.id.send) {
            submitInfo();
        } else if (v.getId() == R.id.header) {
            requestStoragePermission();
        } else if (v.getId() == R.id.my_cun) {
            // checkLogin(true) must pass before the my_cun list is opened.
            if(TrStatic.checkLogin(true)){
                ActionRouter.openCunList(null);
            }
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Sends the form as query parameters in a GET. The uuid comes from getLocalUuid, sex is the
     * spinner's position index (the second entry sends "1"), and birthday is the text currently
     * shown. The loading popup shown before the request is dismissed in onFinished, which xUtils
     * calls after success, error or cancel.
     */
    public void submitInfo() {
        RequestParams params = TrStatic.createRequest("/userinfo");
        params.addQueryStringParameter("uuid", getLocalUuid());
        params.addQueryStringParameter("nickname", nicknameText.getText().toString());
        params.addQueryStringParameter("sex", sexSpinner.getSelectedItemPosition() + "");
        params.addQueryStringParameter("birthday", birthdayText.getText() + "");
        if (!avatarKey.isEmpty()) {
            params.addQueryStringParameter("avatar", avatarKey);
        }
        loadingPopup.show();
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean<UserInfo> responseBean = JsonParser.parseResult(result, UserInfo.class);
                // typeCode 1 means success; any other code shows the server message and keeps the
                // screen open so the user can retry.
                if (responseBean.getTypeCode() == 1) {
                    EventBus.getDefault().post(new EventMessage("myinfoChange"));
                    UserInfo userInfo = responseBean.getData();
                    // Overwrites the cached user under the same key that fillUserInfo and
                    // getLocalUuid read.
                    CacheStore.putObject(activity,"userinfo",userInfo);
                    TrStatic.showToastOn(activity, "修改成功");
                    finish();
                } else {
                    TrStatic.showMessageDialog(responseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.logDebug("3");
                TrStatic.showToastOn(activity, "网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                TrStatic.logDebug("5");
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");
                loadingPopup.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                TrStatic.logDebug("1");
                return false;
            }

            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }
        });

    }

    /**
     * Requests a token from apiUrl + "/qiniuToken" with asyn=1. Unlike submitInfo, it prefixes
     * apiUrl itself. Only a typeCode of 1 with non-null data updates uploadToken; errors and
     * cancels are only logged, leaving the previous token unchanged.
     */
    public void fetchUploadToken() {
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/qiniuToken");
        params.addQueryStringParameter("asyn", "1");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                Log.d("tbtbtb", result + "错误5");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean<QiniuBean> responseBean = JsonParser.parseResult(result, QiniuBean.class);
                QiniuBean qiniuBean = responseBean.getData();
                if (responseBean.getTypeCode() != 1 || qiniuBean == null) {
                    return;
                }
                // The raw token is passed through TrStatic.encryptBody together with the request
                // params before it is stored.
                uploadToken = TrStatic.encryptBody(params, qiniuBean.getToken());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("tbtbtb", "错误4" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.d("tbtbtb", "错误1");
            }

            @Override
            public void onFinished() {
                Log.d("tbtbtb", "完成");

            }

            @Override
            public int hashCode() {
                Log.d("tbtbtb", "错误3");
                return super.hashCode();
            }
        });

    }

    /**
     * Returns the cached user's uuid, or "-1" when no user is cached or its uuid is null.
     */
    public String getLocalUuid() {
        UserInfo userInfo = CacheStore.getObject(activity,"userinfo", UserInfo.class);
        if (null != userInfo) {
            if (null != userInfo.getUuid()) {
                return userInfo.getUuid();
            }
        }
        return "-1";
    }

    /**
     * Copies the cached user into the form. The spinner position comes straight from getSex, so
     * the stored sex must be a valid spinner index. The avatar is loaded with a placeholder. The
     * my_cun row shows the name of the first entry from getCunList only when that list is
     * non-empty.
     */
    public void fillUserInfo() {
        userInfo = CacheStore.getObject(this,"userinfo", UserInfo.class);
        if (userInfo.getNickname().isEmpty()) {
            nicknameText.setText("");
        }else {
            nicknameText.setText(userInfo.getNickname());
        }
        sexSpinner.setSelection(userInfo.getSex());
        birthdayText.setText(userInfo.getBirthday());
        TrStatic.loadImagePlaceholder(headerImage,userInfo.getAvatar());
        if(TrStatic.getCunList()!=null&&TrStatic.getCunList().size()>0){
            myCunText.setRightString(TrStatic.getCunList().get(0).getName());
        }
    }

    /**
     * Reacts only to the picture selector's CHOOSE_REQUEST. A missing or empty selection shows an
     * error and returns before any upload.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
            if(selectList==null||selectList.size()==0){
                TrStatic.showToastMessage("头像选择错误");
                return;
            }
            if (resultCode == RESULT_OK) {
                // For a content URI the real file path is used instead, since uploadManager.put
                // receives the path as a file location.
                if (StringUtils2.isContentUri(selectList.get(0).getPath())) {
                    localImagePath = selectList.get(0).getRealPath();
                } else {
                    localImagePath = selectList.get(0).getPath();
                }
                loadingPopup.show();
                // Without a token the upload is abandoned, the popup is closed and a new token is
                // requested; the user has to pick the image again.
                if (uploadToken == null || uploadToken.equals("")) {
                    TrStatic.showToastOn(this, "网络异常");
                    loadingPopup.dismiss();
                    fetchUploadToken();
                    return;
                } else {

                    // The object key is built from sourceType and the "h" tag. The key the server
                    // returns, not this one, is what gets saved.
                    String objectname = TrStatic.buildUploadKey(TrStatic.sourceType, "h");
                    // The final null passes no extra upload options.
                    uploadManager.put(localImagePath, objectname, uploadToken,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    // 上传失败时没有返回内容
                                    if (res == null) {
                                        loadingPopup.dismiss();
                                        TrStatic.showToastMessage("头像上传失败");
                                        return;
                                    }
                                    // avatarKey is what submitInfo sends later. The preview is
                                    // loaded from imageHost plus the same key.
                                    avatarKey = res.optString("key");
                                    avatarUrl = TrStatic.imageHost + res.optString("key");
                                    TrStatic.loadImagePlaceholder(headerImage,avatarUrl);
                                    loadingPopup.dismiss();
                                }
                            }, null);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
