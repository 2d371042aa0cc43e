/*
 * Static helpers shared across the app: init stores hosts, ids and cache folders in static fields,
 * and most other methods read them, so init has to run before any request, image or cache call.
 * Network calls go through createRequest, which adds user, device and version parameters, and then
 * requestGet or requestPost, which store each raw answer in AppConfig.cacheDao under the MD5 of
 * the request text and hand it to an HttpCallback, with status 1 for a cached answer and 2 for a
 * network one. Bodies are AES-decrypted before their type codes are read. The same cacheDao
 * doubles as a string key/value store for lists, the play position and switches, while the
 * logged-in user and the joined village come from CacheStore objects and cross-screen signals go
 * out as EventBus EventMessage codes. The rest wraps Glide image loading, XPopup dialogs,
 * PictureSelector pickers, download records, update checks and an m3u8 playlist built from text
 * for the local server.
 */
package com.example.threelibrary.util;

import com.luck.picture.lib.config.PictureConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import adapter.RecyclerViewHolder;
import app.detail.WebDetailHelper;
import app.server.ActivityManager;
import log.Logger;
import cache.PublishDraftRequest;
import bridge.AppBridge;
import menudialog.MenuDialog;

import com.alibaba.fastjson.JSON;
import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.UniWebViewActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.XPopup.ShareMenuPopup;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.login.ChooseLoginActivity;
import com.example.threelibrary.login.InfoActivity;
import com.example.threelibrary.model.BuildConfigBean;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.Dialog;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.QiniuBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.model.UpdateBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.XimaMp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsatra.baselibrary.model.RemenBean;
import com.belsatra.baselibrary.model.ShareInfo;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.qiniu.android.common.FixedZone;
import config.AppConstants;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;
import com.meituan.android.walle.WalleChannelReader;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;
import com.xiqu.delete2019818.DopenSsl;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class TrStatic {
    public static String appKey;
    public static String appSecret;
    /**
     * The share menu currently shown; showShareMenu dismisses it before opening a new one, so at
     * most one share menu opened through this helper is on screen.
     */
    private static BasePopupView currentPopup;
    /**
     * Server root set by init; createRequest puts it in front of relative paths, and reportError
     * and decryptBody look inside it for a local-network marker.
     */
    public static String baseUrl;
    public static String baseHost = "";
    /**
     * API root set by init; the request helpers append an endpoint to it, e.g. apiUrl +
     * "/appUpdate".
     */
    public static String apiUrl;
    public static String npiUrl;
    /**
     * Sent as the "app" query parameter and header and put in front of the square upload folders;
     * getAppIdInt reads it as a number only when it is all digits.
     */
    public static String appId;

    /**
     * Application object stored by init; toasts, cache reads and the version and label lookups use
     * it as their Context, and createRequest reads the version code through it, so no request can
     * be built before init.
     */
    public static AppConfig app;
    /**
     * Set by init; "13" makes isSpecialUser true, "1", "3" and "7" take part in getPathSuffix, and
     * prefixHost puts it in front of a path.
     */
    public static String sourceType = "";
    public static String channelKey = "";

    /**
     * Root cache folder, FileSizeFormat.getRootDir(app) + "/cache" after init. The download,
     * village, startup, mp3 and apk folder fields below have initialisers that run while this is
     * still "", giving paths such as "/downvideo/", so they hold real paths only after init
     * assigns them again.
     */
    public static String cacheDir = "";
    /**
     * Holds the same value as cacheDir after init; videoCacheDir is built from this one.
     */
    public static String cacheDirectory = "";
    /**
     * The "videop" folder under cacheDirectory, set by init.
     */
    public static String videoCacheDir = "";

    //视频下载后存放目录
    public static String downVideoDir = cacheDir + "/downvideo/";
    //乡村下载后家放目录
    public static String villageCacheDir = cacheDir + "/v_c_c/";
    //开机视频存放目录
    public static String startupCacheDir = cacheDir + "/qidongshanchu/";
    //mp3下载后家放目录
    public static String downMp3Dir = cacheDir + "/downmp3/";
    // where AppUpdater saves the downloaded APK
    public static String apkDir = cacheDir + "/apk/";
    // list address handed to the music service for a local (downloaded or collected) album: there is
    // none, its list is the cached ximaList
    public static String albumUrl = "";
    // the update check uses AppUpdater's dialog (checkUpdateWithDialog); false uses the version
    // checker (checkUpdate)
    public static boolean updateWithDialog = true;

    /**
     * Upload folder for square images; init puts appId in front, e.g. appId "12" gives
     * "12/square/img/", and every further init call would put it in front again.
     */
    public static String squareImgDir = "square/img/";

    /**
     * Same as squareImgDir for videos, e.g. "12/square/video/" after init.
     */
    public static String squareVideoDir = "square/video/";

    /**
     * packageName + ".category", set by init.
     */
    public static String categoryAction = "";
    /**
     * packageName + ".service.MusicService", set by init.
     */
    public static String musicServiceAction = "";
    public static String packageName = "";
    /**
     * Host that fullImageUrl puts in front of relative image paths.
     */
    public static String imageHost = AppConstants.FILE_HOST;

    /**
     * Fetches an upload token synchronously, so it blocks the calling thread and has to run off
     * the main thread. It returns the decrypted token, or null when the answer parses to nothing
     * or any step throws.
     */
    public static String fetchQiniuToken() {
        RequestParams params = createRequest(apiUrl + "/qiniuToken");
        String token = null;
        // One retry and 5 s connect and read limits bound how long the caller stays blocked.
        params.setMaxRetryCount(1);
        params.setConnectTimeout(5000);
        params.setReadTimeout(5000);
        try {
            // getSync2 wraps every failure in a RuntimeException, which the catch below turns into
            // a null result.
            String resultString = getSync2(params);
            Gson gson = new Gson();
            QiniuBean mQiniuBean = gson.fromJson(resultString, QiniuBean.class);
            if (mQiniuBean != null) {
                // The token arrives AES-encrypted; decryptBody leaves it unchanged when baseUrl is
                // a local-network address.
                token = decryptBody(mQiniuBean.getToken());
            }
            return token;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return token;
    }

    public static UploadManager createUploadManager() {
        // Uploads go to the server's own upload host (a setting); the SDK's upload statistics are
        // neither kept nor sent to the SDK maker's servers.
        com.qiniu.android.collect.Config.isRecord = false;
        com.qiniu.android.collect.Config.isUpload = false;
        // The FixedZone pins every upload to AppConstants.UPLOAD_HOST, and
        // AppConstants.UPLOAD_HTTPS picks the scheme.
        Configuration config = new Configuration.Builder().zone(new FixedZone(new String[]{AppConstants.UPLOAD_HOST})).useHttps(AppConstants.UPLOAD_HTTPS).build();
        return new UploadManager(config);
    }

    /**
     * Returns true when the cached village list has a first entry with an mId. Otherwise, when
     * canShow is set, it opens a confirm popup on the current activity and returns false at once,
     * without waiting for the user's answer.
     */
    public static boolean checkVillage(boolean canShow) {
        if (!getCunMId().equals("-1")) {
            return true;
        }
        if (canShow) {
            new XPopup.Builder(ActivityManager.getInstance().currentActivity()).asConfirm("你还没有加入任何村庄", "是否加入村庄？加入村庄后才能发布内容。", "稍后再说", "立即加入", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming posts event code 10014 through x.task() 200 ms later; the
                    // subscribers of that code handle joining a village.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postEvent(10014);
                        }
                    }, 200);
                }
            }, new OnCancelListener() {
                @Override
                public void onCancel() {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200);
                }
            }, false).show();
        }
        return false;
    }

    /**
     * Posts an EventMessage carrying only a code on the default EventBus; subscribers choose their
     * action by the code.
     */
    public static void postEvent(int eventCode) {
        EventBus.getDefault().post(new EventMessage().setCode(eventCode));
    }

    /**
     * A user counts as logged in only when a cached UserInfo exists and has a uuid. In each
     * failing case (a read error, no object, or no uuid) shouldRedirect opens ChooseLoginActivity
     * for result with request code 1 and a slide-from-bottom animation; the result is false either
     * way.
     */
    public static boolean checkLogin(boolean shouldRedirect) {
        UserInfo userinfo;
        try {
            // CacheStore reads the object saved under "userinfo"; logout stores null there.
            userinfo = (UserInfo) CacheStore.getObject(ActivityManager.getInstance().currentActivity(), "userinfo", UserInfo.class);
        } catch (Exception e) {
            if (shouldRedirect) {
                Intent intent = new Intent();
                intent.setClass(ActivityManager.getInstance().currentActivity(), ChooseLoginActivity.class);
                ActivityManager.getInstance().currentActivity().startActivityForResult(intent, 1);
                ActivityManager.getInstance().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            }
            return false;
        }
        if (userinfo == null) {
            if (shouldRedirect) {
                Intent intent = new Intent();
                intent.setClass(ActivityManager.getInstance().currentActivity(), ChooseLoginActivity.class);
                ActivityManager.getInstance().currentActivity().startActivityForResult(intent, 1);
                ActivityManager.getInstance().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            }
            return false;
        } else if (userinfo.getUuid() == null) {
            if (shouldRedirect) {
                Intent intent = new Intent();
                intent.setClass(ActivityManager.getInstance().currentActivity(), ChooseLoginActivity.class);
                ActivityManager.getInstance().currentActivity().startActivityForResult(intent, 1);
                ActivityManager.getInstance().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True for source type "13", for a fixed set of uuids, or for a user whose tel equals one of
     * two fixed values and whose nickname contains a dot; any other case, including no cached
     * user, gives false.
     */
    public static boolean isSpecialUser() {
        if (equalsInt(sourceType, 13)) {
            return true;
        }
        if (getUuid().equals("52924b65eb7b0aec27d0435a917ba6f0")) {
            return true;
        }
        if (getUuid().equals("674e8813b8f0587ce1ff27e53a4dfd6d")) {
            return true;
        }
        if (getUuid().equals("34d1fc3c48d3ab8885fd21fe862289de")) {
            return true;
        }
        if (getUuid().equals("80cf022f744790092efb09db4d6d396b")) {
            return true;
        }
        if (getUuid().equals("80cf022f744790092efb09db4d6d396b")) {
            return true;
        }
        UserInfo userinfo = TrStatic.getUserInfo();
        // Reads as: false when there is no user, when the tel matches neither value, or when the
        // nickname has no "."; true only when all three checks pass.
        return (userinfo == null || (!"13800000000".equals(userinfo.getTel()) && !"138****0000".equals(userinfo.getTel())) || (userinfo.getNickname().indexOf(".") <= -1)) ? false : true;
    }

    /**
     * Cache key for failed circle posts kept per user, e.g. "failed_circle_bean_-1" when nobody is
     * logged in.
     */
    public static String failedCircleKey() {
        return "failed_circle_bean_" + getUuid();
    }

    /**
     * Toasts only when AppConfig.debug is true.
     */
    public static void logDebugToast(String str) {
        if (AppConfig.debug) {
            showToastOn(app, str);
        }
    }

    /**
     * Sends a custom log to UMCrash. When e is given it is sent and errorTitle is not; when e is
     * null a new Throwable carrying errorTitle is sent instead. errorTag appears only in the toast
     * raised when baseUrl is a 192.168 address.
     */
    public static void reportError(String errorTitle, String errorTag, Throwable e) {
        if (baseUrl.indexOf("192.168") > -1) {
            showToastMessage("报错了" + errorTag);
        }
        Throwable ThrowableCurren = new Throwable(errorTitle);
        if (e == null) {
            UMCrash.generateCustomLog(ThrowableCurren, "捕获的错误");
        } else {
            UMCrash.generateCustomLog(e, "捕获的错误");
        }
    }

    /**
     * Shows issuesInfo as a toast and reports a fixed SecurityException through Logger, whatever
     * issuesInfo says.
     */
    public static void reportPointError(String issuesInfo) {
        showToast(issuesInfo);
        Logger.report(new SecurityException("====pointCount 请输入大于零的值======="), "错误");
    }

    // true when no value has been cached under the recommend switch key
    public static boolean isRecommendEnabled() {
        // showPersonalizedDialog removes this key, which turns recommendations back on.
        String value = TrStatic.getCacheValue("CacheKey_Recommend_Switch_1005");
        return StringUtils2.isEmpty(value);
    }

    public static void logDebug(String logMsg) {
        // The debug and verbose logs here share the tag "mama".
        Log.d("mama", logMsg);
    }

    /**
     * Uses a plain startService on the application instance; startServiceCompat is the variant
     * that switches to a foreground start on newer systems.
     */
    public static void startMusicService(Intent serviceIntent) {
        AppConfig.instance.startService(serviceIntent);
    }

    /**
     * Returns null when no user is cached; callers here check for that before reading fields.
     */
    public static UserInfo getUserInfo() {
        return (UserInfo) CacheStore.getObject(app, "userinfo", UserInfo.class);
    }

    /**
     * Returns "-1" both when no user is cached and when the cached user has no uuid, so "-1"
     * serves as the logged-out value in the other checks.
     */
    public static String getUuid() {
        UserInfo _userInfo = (UserInfo) CacheStore.getObject(app, "userinfo", UserInfo.class);
        return _userInfo == null ? "-1" : _userInfo.getUuid() == null ? "-1" : _userInfo.getUuid();
    }

    /**
     * Calls equals on targetUuid, so a null targetUuid throws a NullPointerException; a logged-out
     * state compares against "-1".
     */
    public static boolean isCurrentUser(String targetUuid) {
        return targetUuid.equals(getUuid());
    }

    /**
     * Compares as text, so "7" matches 7 but "07" or " 7" do not, and a null str gives false.
     */
    public static boolean equalsInt(String str, int i) {
        return new StringBuilder().append("").append(i).toString().equals(str);
    }

    /**
     * Takes the first non-empty path in this order: the compressed path (only when the item was
     * compressed), the real path, the path, then the original path, which is returned even when it
     * is empty too.
     */
    public static String getMediaPath(LocalMedia mediaFile) {
        String resultPath;
        if (mediaFile.isCompressed()) {
            resultPath = mediaFile.getCompressPath();
        } else {
            resultPath = "";
        }
        if (StringUtils2.isEmpty(resultPath)) {
            resultPath = mediaFile.getRealPath();
        }
        if (StringUtils2.isEmpty(resultPath)) {
            resultPath = mediaFile.getPath();
        }
        if (StringUtils2.isEmpty(resultPath)) {
            return mediaFile.getOriginalPath();
        }
        return resultPath;
    }

    /**
     * Returns 0 when the file does not exist or cannot be opened; otherwise the byte count
     * reported by the stream's available().
     */
    public static long getFileLength(File filePath) {
        long fileSizeBytes = 0;
        if (!filePath.exists()) {
            Log.e("获取文件大小", "文件不存在!");
            return fileSizeBytes;
        }
        try {
            FileInputStream fis = new FileInputStream(filePath);
            fileSizeBytes = fis.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return fileSizeBytes;
        } catch (IOException e2) {
            e2.printStackTrace();
            return fileSizeBytes;
        }
        return fileSizeBytes;
    }

    /**
     * Loads an ad only while the withAd flag in AppConfig.flags is on.
     */
    public static void maybeShowAd() {
        if (AppConfig.flags.withAd) {
            AppConfig.instance.FavoriteManager.loadAd();
        }
    }

    public static Map<String, String> getHeaders() {
        return getCommonHeaders();
    }

    /**
     * Turns off pull-to-refresh and manual load-more while leaving auto load-more on.
     */
    public static void configRefresh(SmartRefreshLayout smartRefreshLayout) {
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableAutoLoadMore(true);
    }

    /**
     * The loading popup cannot be dismissed by a touch outside it; the caller shows it and
     * dismisses it.
     */
    public static LoadingPopupView createLoading(Activity activity) {
        return new XPopup.Builder(activity).dismissOnTouchOutside(Boolean.FALSE).asLoading();
    }

    /**
     * A null or empty s becomes "", so null never reaches setText; view has to be a TextView or
     * the cast throws.
     */
    public static TextView setTextSafe(View view, String s) {
        String mystr;
        if (StringUtils2.isEmpty(s)) {
            mystr = "";
        } else {
            mystr = s;
        }
        ((TextView) view).setText(mystr);
        return (TextView) view;
    }

    /**
     * Returns an empty list when nothing is cached under key, and also when the JSON cannot be
     * read, which is then reported. Gson reads the list without a type, so each element comes back
     * as a map; every element is written back to JSON with fastjson and read again as clazz to
     * give typed objects.
     */
    public static <T> List<T> getCacheList(String key, Class<T> clazz) {
        List<T> dataList;
        String str = getCacheValue(key);
        if (null == str) {
            return new ArrayList<>();
        }
        try {
            Gson gson = new Gson();
            List<Object> list = gson.fromJson(str, new TypeToken<List<Object>>() {
            }.getType());
            dataList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(gson.fromJson(JSON.toJSONString(list.get(i)), clazz));
            }
        } catch (Exception e) {
            dataList = new ArrayList<>();
            reportError("getCacheDataList解析错误", "key" + key, e);
        }
        return dataList;
    }

    /**
     * Play list stored by cacheXimaList; an empty list when none was saved.
     */
    public static List<XimaMp3> getXimaList() {
        return getCacheList(CacheKeys.CacheKey_Xima_List, XimaMp3.class);
    }

    /**
     * With nothing cached getCacheValue gives null and parseInt(null) throws, so the catch reports
     * it and position 0 is returned.
     */
    public static int getPlayPosition() {
        try {
            return Integer.parseInt(getCacheValue(CacheKeys.CacheKey_Xima_Play_Position));
        } catch (Exception e) {
            reportError("获得播放位置报错" + CacheKeys.CacheKey_Xima_Play_Position, "instalId" + InstallationId.getInstallationId(app), e);
            return 0;
        }
    }

    /**
     * Stored as Gson JSON under the list key and read back by getXimaList.
     */
    public static void cacheXimaList(List<XimaMp3> xima_list) {
        cacheObject(CacheKeys.CacheKey_Xima_List, xima_list);
    }

    /**
     * Serialises t with Gson and stores the JSON text under the key str.
     */
    public static <T> void cacheObject(String str, Object t) {
        cacheString(str, new Gson().toJson(t));
    }

    /**
     * Every call saves a PublishDraftRequest row holding key, value and the current time in ms;
     * getCacheValue reads the first row found for a key.
     */
    public static void cacheString(String key, String msgList) {
        PublishDraftRequest value = new PublishDraftRequest();
        value.setKey(key);
        value.setValue(msgList);
        value.setTime(System.currentTimeMillis());
        AppConfig.cacheDao.save(value);
    }

    /**
     * Returns null when the key has no row; with more than one row, the first one findByKey
     * returns wins.
     */
    public static String getCacheValue(String str) {
        List<PublishDraftRequest> mList = AppConfig.cacheDao.findByKey(str);
        return mList.size() > 0 ? mList.get(0).getValue() : null;
    }

    /**
     * Stores the play position as text under its fixed key; getPlayPosition parses it back.
     */
    public static void cacheInt(int xima_position) {
        cacheString(CacheKeys.CacheKey_Xima_Play_Position, "" + xima_position);
    }

    /**
     * Cuts the default toString between the last dot and "@", e.g. "com.example.MainActivity@1a2b"
     * gives "MainActivity"; a context whose toString has no "@" makes substring throw.
     */
    public static String getSimpleName(Context context) {
        String name = context.toString();
        return name.substring(name.lastIndexOf(".") + 1, name.indexOf("@"));
    }

    /**
     * Builds a Dialog model with only a message; without dialog type 2002 its positive button just
     * closes the dialog.
     */
    public static void showMessageDialog(String message) {
        Dialog myDialog = new Dialog();
        myDialog.setMessage(message);
        showDialog(myDialog);
    }

    /**
     * res is a color resource id, turned into a one-color tint list for the image.
     */
    public static ImageView tintImage(View view, int res) {
        ImageView imageView = (ImageView) view;
        imageView.setImageTintList(ColorStateList.valueOf(AppConfig.instance.getResources().getColor(res)));
        return imageView;
    }

    /**
     * Steps by 1024 with integer division at each level, so each unit drops the remainder of the
     * one below, e.g. 500 gives "500B" and 2048 gives "2KB".
     */
    public static String formatFileSize(long fileSizeBytes) {
        if (fileSizeBytes < 1024) {
            return String.valueOf(fileSizeBytes) + "B";
        }
        long kb = fileSizeBytes / 1024;
        if (kb < 1024) {
            return String.valueOf(kb) + "KB";
        }
        // e.g. 5,500,000 bytes: kb 5371, mb 5, hundredths 500, giving "5.0MB".
        long mb = kb / 1024;
        if (mb < 1024) {
            long hundredthsMb = mb * 100;
            return String.valueOf(hundredthsMb / 100) + "." + String.valueOf(hundredthsMb % 100) + "MB";
        }
        // Hundredths of a GB from whole megabytes, e.g. mb 1536 gives 153600 / 1024 = 150 and
        // "1.50GB".
        long hundredthsGb = mb * 100 / 1024;
        return String.valueOf(hundredthsGb / 100) + "." + String.valueOf(hundredthsGb % 100) + "GB";
    }

    /**
     * Stores the startup configuration in the static fields and derives the rest from it:
     * baseHost, npiUrl, the intent action names and every cache folder. Helpers that read these
     * fields give correct values only after this has run, and squareImgDir and squareVideoDir get
     * appId put in front on each call.
     */
    public static void init(AppConfig application, String host, String apiq, String appIdStr, String __channel, String _packageName, String onTimeMinTaoKeId, String source, String secdro, String key, String secret) {
        app = application;
        appKey = key;
        appSecret = secret;
        baseUrl = host;
        baseHost = host.replace("/appapi", "");
        apiUrl = apiq;
        npiUrl = apiUrl.replace("api", "npi");
        npiUrl = npiUrl.replace("1024", "30031");
        appId = appIdStr;
        channelKey = __channel;
        packageName = _packageName;
        categoryAction = packageName + ".category";
        musicServiceAction = packageName + ".service.MusicService";
        String locationServiceAction = packageName + ".service.BDLocationService";
        sourceType = source;
        cacheDir = FileSizeFormat.getRootDir(app) + "/cache";
        cacheDirectory = FileSizeFormat.getRootDir(app) + "/cache";
        videoCacheDir = cacheDirectory + "/videop";
        String epubDir = cacheDir + "/epub";
        String bookDir = cacheDir + "/book/";
        String downEpubDir = cacheDir + "/downepub";
        downVideoDir = cacheDir + "/downvideo/";
        String downVideoAdDir = cacheDir + "/downvideoAd/";
        villageCacheDir = cacheDir + "/v_c_c/";
        downMp3Dir = cacheDir + "/downmp3/";
        startupCacheDir = cacheDir + "/qidongshanchu/";
        apkDir = cacheDir + "/apk/";
        squareImgDir = appId + "/" + squareImgDir;
        squareVideoDir = appId + "/" + squareVideoDir;
    }

    /**
     * Returns the numeric versionCode as text, or "" when the package lookup fails; createRequest
     * and getCommonHeaders send it as "version".
     */
    public static String getVersionCode(Context context) {
        String verName = "";
        try {
            verName = new StringBuilder().append("").append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * From API 26 a background app may not start a plain service, so the foreground variant is
     * used there; a service started that way has to call startForeground soon or the system stops
     * it.
     */
    public static void startServiceCompat(Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            AppConfig.instance.startForegroundService(intent);
        } else {
            AppConfig.instance.startService(intent);
        }
    }

    /**
     * "window" is Context.WINDOW_SERVICE; the result is the default display's width in pixels, and
     * getScreenHeight below works the same way.
     */
    public static int getScreenWidth() {
        return ((WindowManager) app.getSystemService("window")).getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        return ((WindowManager) app.getSystemService("window")).getDefaultDisplay().getHeight();
    }

    /**
     * Returns the versionName, or "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String verName;
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            verName = "";
        }
        return verName;
    }

    /**
     * Returns TrafficStatsUtil.getTotalBytes for this app's uid, or 0 when the uid lookup gives
     * -1; uploadTongji sends this value and its growth since AppConfig.startTraffic.
     */
    public static Long getOnlineDuration() {
        Long total = 0L;
        int uid = TrafficStatsUtil.getUid(app);
        return uid != -1 ? Long.valueOf(TrafficStatsUtil.getTotalBytes(uid)) : total;
    }

    /**
     * 128 is PackageManager.GET_META_DATA; the result is the app's label, or "" on failure, and
     * createRequest sends it as "n".
     */
    public static String getAppLabel() {
        String applicationName = "";
        try {
            applicationName = "" + app.getPackageManager().getApplicationInfo(app.getPackageName(), 128).loadLabel(app.getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * GET with no callback, so the answer and any error are ignored; loadWebUrl calls it in debug
     * builds.
     */
    public static void recordUrl(String _Url) {
        RequestParams params = createRequest(apiUrl + "/recordUniApp");
        params.addQueryStringParameter("url", _Url);
        requestGet(params, null);
    }

    /**
     * Sends an analytics event whose only attribute, "value", carries objectName.
     */
    public static void recordEvent(String eventId, String objectName) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", objectName);
        MobclickAgent.onEventObject(AppConfig.instance, eventId, map);
    }

    /**
     * Offers a fixed list of report reasons; choosing one sends its text as typeName together with
     * mId, fun, discussType and toUuid to /insertReport. The last menu entry only changes which
     * toast follows a success, and errors and cancels stay silent.
     */
    public static void showReportDialog(Context context, String mId, Integer fun, Integer discussType, String toUuid) {
        final String[] menu = {"垃圾广告信息", "低俗色情内容", "违规广告", "人身攻击", "内容侵权", "不适内容", "有害信息", "屏蔽该用户"};
        new MenuDialog(context, menu, new MenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/insertReport");
                params.addQueryStringParameter("typeName", menu[index]);
                params.addQueryStringParameter("mId", "" + mId);
                params.addQueryStringParameter("fun", "" + String.valueOf(fun));
                params.addQueryStringParameter("discussType", "" + String.valueOf(discussType));
                params.addQueryStringParameter("toUuid", "" + toUuid);
                TrStatic.requestGet(params, new HttpCallback() {
                    @Override
                    public void onSuccess(String result, int status) {
                        if (menu[index].equals("屏蔽该用户")) {
                            TrStatic.showToast("屏蔽该用户成功，刷下后不在显示该用户发布的内容");
                        } else {
                            TrStatic.showToast("举报成功");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cancelledException) {
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }).show();
    }

    /**
     * Builds a platform AlertDialog on the current activity from a Dialog model; requestGet uses
     * it for answers of type code 1002.
     */
    public static void showDialog(final Dialog myDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManager.getInstance().currentActivity());
        builder.setTitle(myDialog.getTitle()).setMessage(myDialog.getMessage()).setPositiveButton(myDialog.getPositiveButton(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only dialogs of type 2002 act on the positive button, by handing the model to
                // ActionRouter.handleDialog; other types just close.
                if (myDialog.getDialogType() == 2002) {
                    ActionRouter.handleDialog(myDialog);
                }
            }
        }).setNegativeButton(myDialog.getNegativeButton(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog dialog = builder.create();
        // A non-cancelable model turns off back and outside-touch cancelling; a cancelable one
        // keeps back cancelling and applies its own outside-touch setting.
        if (!myDialog.isCanceleable()) {
            dialog.setCancelable(myDialog.isCanceleable());
        } else {
            dialog.setCanceledOnTouchOutside(myDialog.isCanceledOnTouchOutside());
        }
        dialog.show();
    }

    /**
     * Clears the cached user and the whole "user" preferences file, then posts both a "loginout"
     * message and event code 100041, so listeners of either form hear of it; it returns true every
     * time.
     */
    public static boolean logout() {
        MobclickAgent.onProfileSignOff();
        CacheStore.putObject(app, "userinfo", null);
        SharedPreferences.Editor editor = app.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously, so the cleared preferences are stored before the logout
        // events go out.
        editor.commit();
        showToastOn(app, "已退出");
        EventBus.getDefault().post(new EventMessage("loginout"));
        EventBus.getDefault().post(new EventMessage().setCode(100041));
        return true;
    }

    public static final void logVerbose(String str) {
        Log.v("mama", str);
    }

    /**
     * Replaces any share menu already open (see currentPopup) with a new one for shareinfo; it
     * ignores the back button but can be dragged away, and it is destroyed on dismiss.
     */
    public static void showShareMenu(ShareInfo shareinfo) {
        if (shareinfo == null) {
            showToast("shareInof 为空");
        }
        BasePopupView basePopupView = currentPopup;
        if (basePopupView != null) {
            basePopupView.dismiss();
        }
        currentPopup = new XPopup.Builder(ActivityManager.getInstance().currentActivity()).dismissOnBackPressed(Boolean.FALSE).enableDrag(true).isDestroyOnDismiss(true).asCustom(new ShareMenuPopup(ActivityManager.getInstance().currentActivity(), shareinfo)).show();
    }

    /**
     * Embeds a WebDetailHelper in the given layout instead of opening a new screen; when
     * jsonObject is given its data is set before the helper is attached and loaded.
     */
    public static WebDetailHelper showPopup(Activity activity, String jsonObject, LinearLayout viwebLinearLayout) {
        WebDetailHelper helper = new WebDetailHelper(activity, null);
        helper.embedded = Boolean.TRUE;
        if (jsonObject != null) {
            helper.setData(jsonObject);
        }
        helper.attachTo(viwebLinearLayout);
        helper.load();
        return helper;
    }

    /**
     * Loads an image into view with Glide in two passes and returns the same view.
     */
    public static View loadImage(ImageView view, String str, final Context context) {
        final String orderUrl = fullImageUrl(str);
        // The tag records which URL this view should show, so a late result for a view that was
        // rebound can be recognised and dropped.
        view.setTag(R.id.imageloader_uri, orderUrl);
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DATA;
        // Local files begin with "/storage", matched by characters 1 to 7, e.g.
        // "/storage/emulated/0/a.jpg"; they use DiskCacheStrategy.ALL and all other sources DATA.
        // The length check keeps substring from throwing on short strings.
        if (!StringUtils2.isEmpty(orderUrl) && orderUrl.length() >= 9) {
            if (orderUrl.substring(1, 8).equals("storage")) {
                diskCacheStrategy = DiskCacheStrategy.ALL;
            }
        }
        try {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (Exception e) {
        }
        BaseRequestOptions<RequestOptions> ac = new RequestOptions();
        ac.diskCacheStrategy(diskCacheStrategy);
        final DiskCacheStrategy order = diskCacheStrategy;
        final ImageView imageView = view;
        Glide.with(context).load(orderUrl).apply(ac).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the view shows the plain background drawable instead.
                Glide.with(context).load(R.drawable.backgroud_color).into(imageView);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable bitmap, Transition<? super Drawable> glideAnimation) {
                // The first load only fetches; this second load into the view runs only while the
                // tag still names this URL, so a view already bound to another image keeps it.
                if (imageView.getTag(R.id.imageloader_uri).equals(orderUrl)) {
                    BaseRequestOptions<RequestOptions> _cloneTarget = new RequestOptions();
                    _cloneTarget.diskCacheStrategy(order);
                    _cloneTarget.placeholder(R.drawable.backgroud_color);
                    Glide.with(context).load(orderUrl).apply(_cloneTarget).into(imageView);
                }
            }
        });
        return view;
    }

    /**
     * Records a download in the database and starts it on baseActivity, unless a task with the
     * same mId and category already exists; each outcome shows a toast.
     */
    public static void addDownloadTask(DownFile downVideoFile, BaseActivity baseActivity) {
        String _downDir = downVideoDir;
        String _downDirFileType = ".mp4";
        // fun 4 saves as .mp3 in downMp3Dir; fun 1 and every other value save as .mp4 in
        // downVideoDir.
        if (downVideoFile.getFun().intValue() == 4) {
            _downDir = downMp3Dir;
            _downDirFileType = ".mp3";
        }
        if (downVideoFile.getFun().intValue() == 1) {
            _downDir = downVideoDir;
            _downDirFileType = ".mp4";
        }
        File dirFileDown = new File(_downDir);
        if (!dirFileDown.exists()) {
            // mkdir creates only the last folder, so cacheDir has to exist already.
            dirFileDown.mkdir();
        }
        String downLoadPath = _downDir + downVideoFile.getmId() + _downDirFileType;
        // fileType 4 adds "#_" before the extension, e.g. mId "abc" with fun 4 gives downMp3Dir +
        // "abc#_.mp3".
        if (downVideoFile.getFileType().intValue() == 4) {
            downLoadPath = _downDir + downVideoFile.getmId() + "#_" + _downDirFileType;
        }
        // A null mId would have put "null" into the path above; the task is refused here instead.
        if (downVideoFile.getmId() == null) {
            showToastMessage("获取连接失败");
            return;
        }
        List<DownFile> _downFileList = new ArrayList<>();
        try {
            // A duplicate is a row with the same mId and the same category, the category being fun
            // as text; on a database error the list stays empty and a new task is added.
            _downFileList = AppConfig.db.selector(DownFile.class).where("mId", "=", downVideoFile.getmId()).and("cateGory", "=", "" + downVideoFile.getFun()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The new row copies the caller's fields, plus the activity's extraTitle as apiResult and
        // the current uuid; it is saved first and then started, so a save error shows a failure
        // toast and nothing starts.
        if (_downFileList == null || _downFileList.size() == 0) {
            DownFile mDownVideoFile = new DownFile();
            mDownVideoFile.setUrl(downVideoFile.getUrl());
            mDownVideoFile.setPath(downLoadPath);
            mDownVideoFile.setVideoAdUrl(downVideoFile.getVideoAdUrl());
            mDownVideoFile.setTitle(downVideoFile.getTitle());
            mDownVideoFile.setFromWhere(downVideoFile.getFromWhere());
            mDownVideoFile.setmId(downVideoFile.getmId());
            mDownVideoFile.setFileType(downVideoFile.getFileType());
            mDownVideoFile.setDetailType(downVideoFile.getDetailType());
            mDownVideoFile.setFun(downVideoFile.getFun());
            mDownVideoFile.setParentMId(downVideoFile.getParentMId());
            mDownVideoFile.setCoverImg(downVideoFile.getCoverImg());
            mDownVideoFile.setCateGory("" + downVideoFile.getFun());
            mDownVideoFile.setFileSize(downVideoFile.getFileSize());
            mDownVideoFile.setApiResult(baseActivity.extraTitle);
            mDownVideoFile.setLogoListStr(downVideoFile.getLogoListStr());
            mDownVideoFile.setUuid(getUuid());
            mDownVideoFile.setM3u8Content(downVideoFile.getM3u8Content());
            mDownVideoFile.setM3u8Http(downVideoFile.getM3u8Http());
            mDownVideoFile.setM3u8Tihuan(downVideoFile.getM3u8Tihuan());
            mDownVideoFile.setM3u8Type(downVideoFile.getM3u8Type());
            try {
                AppConfig.db.save(mDownVideoFile);
                baseActivity.startDownload(mDownVideoFile);
                showToastMessage("添加为下载任务");
            } catch (DbException e2) {
                showToastMessage("下载失败");
                e2.printStackTrace();
            }
        } else {
            showToastMessage("下载任务已经存在");
        }
    }

    /**
     * Asks /downFile for the download details of downFile and passes them to addDownloadTask; only
     * a network answer (status 2) acts, a cached one (status 1) is ignored.
     */
    public static void fetchDownloadInfo(final DownFile downFile, final BaseActivity baseActivity) {
        RequestParams params = createRequest(apiUrl + "/downFile");
        params.addQueryStringParameter("mId", downFile.getmId());
        params.addQueryStringParameter("detailType", downFile.getDetailType());
        params.addQueryStringParameter("fun", "" + downFile.getFun());
        requestGet(params, new HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                if (status == 2) {
                    DownFile data = (DownFile) JsonParser.parse(result, DownFile.class).getData();
                    // "9999" in the returned URL is swapped for the local server port, e.g. with
                    // localPort 8080 ":9999/" turns into ":8080/".
                    data.setUrl(data.getUrl().replace("9999", "" + AppConfig.instance.localPort));
                    try {
                        // Parsing the size here makes a bad value throw, which is reported and
                        // clears the size before the task is added.
                        if (!StringUtils2.isEmpty(data.getFileSize())) {
                            TrStatic.formatFileSize(Long.parseLong(data.getFileSize()));
                        }
                    } catch (Exception e) {
                        TrStatic.reportError("long转换出错",
                                "downFile.getFileSize_getDownInfo()" + data.getFileSize() + "///__mId:" + data.getmId()
                                        + "///__fun:" + downFile.getFun(), e);
                        data.setFileSize(null);
                    }
                    TrStatic.addDownloadTask(data, baseActivity);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                TrStatic.showToastMessage("获得下载地址出错，请联系管理员");
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Reports a file size to /uploadSize with no callback.
     */
    public static void uploadFileSize(DownFile downFile) {
        RequestParams params = createRequest(apiUrl + "/uploadSize");
        params.addQueryStringParameter("mId", downFile.getmId());
        params.addQueryStringParameter("detailType", downFile.getDetailType());
        params.addQueryStringParameter("fun", "" + downFile.getFun());
        params.addQueryStringParameter("fileSize", "" + downFile.getFileSize());
        requestGet(params, null);
    }

    /**
     * Confirming removes the recommend switch key after 200 ms, which makes isRecommendEnabled
     * return true again.
     */
    public static void showPersonalizedDialog() {
        new XPopup.Builder(ActivityManager.getInstance().currentActivity()).asConfirm("温馨提示", "此功能需要打开个性化推荐，才能正常使用，是否打开个性化推荐功能？", "稍后再说", "立即打开", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrStatic.removeCacheValue("CacheKey_Recommend_Switch_1005");
                        showToast("已经打开个性化推荐功能，请继续刚才的操作。");
                    }
                }, 200);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200);
            }
        }, false).show();
    }

    /**
     * Picks the update flow: true for checkUpdateWithDialog, false for checkUpdate.
     */
    public static boolean useDialogUpdate() {
        return updateWithDialog;
    }

    // earliest time, in seconds, that a letter may be sent for: the start of tomorrow
    public static int getMinSendTime() {
        // Uses the local time zone, e.g. called at 15:30 it returns the seconds of 00:00:00.000 on
        // the next day.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return (int) (day.getTimeInMillis() / 1000);
    }

    /**
     * Goes through text and parseInt, so it throws NumberFormatException once the seconds pass
     * Integer.MAX_VALUE.
     */
    public static Integer getTimestampSeconds() {
        return Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
    }

    /**
     * Percent-encodes (UTF-8) what a URL may not hold as it is, such as a search query in a path:
     * Android's network stack does so itself, the JVM's that hosts the tests does not.
     */
    static String encodeUrl(String url) {
        // Works on the UTF-8 bytes: a byte above space that is not among the listed characters
        // stays, everything else becomes %XX. Java bytes are signed, so every non-ASCII byte is
        // negative and gets encoded, e.g. "a b中" gives "a%20b%E4%B8%AD"; "%" itself stays, so text
        // already encoded passes unchanged.
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            boolean plain = b > ' ' && "\"<>\\^`{|}".indexOf(b) < 0;
            // b & 0xff turns the signed byte into 0 to 255 so the hex has the right two digits.
            out.append(plain ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
        }
        return out.toString();
    }

    /**
     * Builds the RequestParams used by the GET and POST helpers: resolves the URL, encodes it,
     * sets an empty JSON body and adds the common query parameters and device headers.
     */
    public static RequestParams createRequest(String queryUrl) {
        // An empty URL is replaced, after a toast, by a placeholder path under baseUrl, so a
        // request object is still returned.
        if (StringUtils2.isEmpty(queryUrl)) {
            showToastMessage("地址为空");
            queryUrl = baseUrl + "/urlisNUll";
        }
        queryUrl = encodeUrl(queryUrl);
        JSON json = new JSONObject();
        RequestParams mapTextParmas;
        if (queryUrl.indexOf("ttp://") > -1 || queryUrl.indexOf("ttps://") > -1 || queryUrl.indexOf("file://") > -1) {
            mapTextParmas = new RequestParams(queryUrl);
        } else {
            mapTextParmas = new RequestParams(baseUrl + queryUrl);
            if (queryUrl.indexOf("/appapi/") > -1) {
                mapTextParmas = new RequestParams(queryUrl);
            }
        }
        if (queryUrl.indexOf("/appnpi") > -1) {
            queryUrl = queryUrl.replace("1024", "3000");
            mapTextParmas = new RequestParams(queryUrl);
        }
        mapTextParmas.setAsJsonContent(true);
        // The body is an empty JSON object; fetchShareInfo sets the same body again.
        mapTextParmas.setBodyContent(json.toString());
        mapTextParmas.addQueryStringParameter("version", getVersionCode(app));
        mapTextParmas.addQueryStringParameter("uuid", getUuid());
        mapTextParmas.addQueryStringParameter("app", appId);
        // "t" is "26" here; uploadTongji removes it and adds "3" instead.
        mapTextParmas.addQueryStringParameter("t", "26");
        mapTextParmas.addQueryStringParameter("n", "" + getAppLabel());
        mapTextParmas.addQueryStringParameter("r", "" + AppConfig.reviewConfig.getReviewed());
        // cunMId is sent only when the user has a village, that is when getCunMId does not give
        // "-1".
        if (!getCunMId().equals("-1")) {
            mapTextParmas.addQueryStringParameter("cunMId", "" + getCunMId());
        }
        mapTextParmas.addHeader("deviceBrand", DeviceInfo.getBrand());
        mapTextParmas.addHeader("systemModel", DeviceInfo.getModel());
        mapTextParmas.addHeader("systemVersion", DeviceInfo.getSystemVersion());
        mapTextParmas.addHeader("istallId", InstallationId.getInstallationId(app));
        mapTextParmas.addHeader("channel", getChannel());
        mapTextParmas.addHeader("sTime", "" + getTimestampSeconds());
        mapTextParmas.addQueryStringParameter("d", "2");
        // Debug builds route the request through an HTTP proxy on port 8001 at the address held in
        // AppConfig.flags.
        if (AppConfig.debug) {
            Log.d("url-->代理ip", AppConfig.flags.getIp().replace("192.", "一九二点"));
            mapTextParmas.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConfig.flags.getIp(), 8001)));
        }
        return mapTextParmas;
    }

    /**
     * Returns the mId of the first cached village, or "-1" when no list is cached, the list is
     * empty or that mId is null; every entry is converted to SuperBean, though only the first is
     * read.
     */
    public static String getCunMId() {
        ResultBean resultBean = (ResultBean) CacheStore.getObject(AppConfig.instance, "cunList", ResultBean.class);
        List<SuperBean> _cunList = new ArrayList<>();
        if (resultBean == null) {
            return "-1";
        }
        for (int i = 0; i < resultBean.getDataList().size(); i++) {
            _cunList.add((SuperBean) convertJson(resultBean.getDataList().get(i), SuperBean.class));
        }
        if (_cunList.size() > 0) {
            if (_cunList.get(0).getmId() == null) {
                return "-1";
            }
            return _cunList.get(0).getmId();
        }
        return "-1";
    }

    /**
     * Converts any object to clazz by writing it with fastjson and reading it with Gson, e.g. a
     * cached map into a SuperBean; the field names have to match on both sides.
     */
    public static <S> S convertJson(Object userObj, Class<S> clazz) {
        return new Gson().fromJson(JSON.toJSONString(userObj), clazz);
    }

    /**
     * Like getCunMId but returns every village, and an empty list when nothing or no data list is
     * cached.
     */
    public static List<SuperBean> getCunList() {
        ResultBean resultBean = (ResultBean) CacheStore.getObject(AppConfig.instance, "cunList", ResultBean.class);
        List<SuperBean> _cunList = new ArrayList<>();
        if (!(resultBean == null || resultBean.getDataList() == null)) {
            for (int i = 0; i < resultBean.getDataList().size(); i++) {
                _cunList.add((SuperBean) convertJson(resultBean.getDataList().get(i), SuperBean.class));
            }
        }
        return _cunList;
    }

    /**
     * Round-trips the list through JSON with an explicit List<SuperBean> type, so elements held as
     * maps come back as SuperBean objects.
     */
    public static List<SuperBean> convertSuperBeans(List<SuperBean> dataList) {
        Type type = new ParameterizedListType(SuperBean.class);
        return (List) new Gson().fromJson(JSON.toJSONString(dataList), type);
    }

    /**
     * Tells /readNotice that the notice with relationMId was read; every callback is empty, so the
     * answer is ignored.
     */
    public static void markNoticeRead(final String relationMId) {
        RequestParams params = createRequest(apiUrl + "/readNotice");
        params.addQueryStringParameter("relationMId", "" + relationMId);
        requestGet(params, new HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Writes the bitmap as PNG to a new path from FolderUtils and returns that path, or "" when
     * the folder cannot be made or writing fails.
     */
    public static String saveBitmap(Bitmap bitmap) {
        String imgPath = FolderUtils.newImagePath();
        if (!FolderUtils.ensureParentDir(imgPath)) {
            showToast("文件夹创建失败_1");
            return "";
        }
        File file = new File(imgPath);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return imgPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * The channel is read with WalleChannelReader from app's APK; an APK without one reports
     * "dev".
     */
    public static String getChannelName(Context ctx) {
        String _channel = WalleChannelReader.getChannel(app);
        return StringUtils2.isEmpty(_channel) ? "dev" : _channel;
    }

    public static void showKeyboard(View view) {
        // "input_method" is Context.INPUT_METHOD_SERVICE; showSoftInput takes effect only for a
        // view that has focus.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Sends usage statistics: the traffic total and its growth since AppConfig.startTraffic, the
     * seconds online since AppConfig.startSeconds, the device token and stat origin; it then
     * clears the cached "tongjiBean", and any exception is only logged.
     */
    public static void uploadTongji() {
        try {
            RequestParams params = createRequest(apiUrl + "/appTongji");
            params.addQueryStringParameter("i", "" + AppConfig.statIndex);
            params.addQueryStringParameter("deviceToken", AppConfig.deviceToken);
            params.addQueryStringParameter("l", "" + getOnlineDuration());
            params.addQueryStringParameter("o", AppConfig.statOrigin);
            params.addQueryStringParameter("l_online", "" + (getOnlineDuration() - AppConfig.startTraffic));
            params.addQueryStringParameter("onlineTime", "" + (getTimestampSeconds().intValue() - AppConfig.startSeconds));
            // createRequest already added "t" = "26"; removing it first keeps the query from
            // carrying two "t" values.
            params.removeParameter("t");
            params.addQueryStringParameter("t", "3");
            requestGet(params, null);
            CacheStore.saveObject(app, "tongjiBean", null);
        } catch (Exception e) {
            Logger.debug("错误了" + e);
        }
    }

    /**
     * Moves the view's content below the status bar by setting its top padding; before API 19 a
     * fixed 8 dp is used instead, and a null view only raises a toast.
     */
    public static void applyStatusBarPadding(View view) {
        if (view == null) {
            showToastMessage("botomview不存在哦");
        } else if (Build.VERSION.SDK_INT < 19) {
            view.setPadding(view.getPaddingLeft(), dpToPx(8.0f), view.getPaddingRight(), view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), getStatusBarHeight(), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 5 dp at density 1.5 gives
     * 7.5 + 0.5 = 8 px.
     */
    public static int dpToPx(float dp) {
        return (int) ((dp * app.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Reads the platform dimen "status_bar_height"; 0 when the resource id is not found.
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            Logger.debug("状态栏高度" + app.getResources().getDimensionPixelSize(resourceId));
            statusBarHeight = app.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Pixel width the current text needs in the view's paint, measured as left plus width of its
     * bounds, the bounds' right edge; 0 for a null view.
     */
    public static int getTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Rect rect = new Rect();
        String content = textView.getText().toString();
        textView.getPaint().getTextBounds(content, 0, content.length(), rect);
        return rect.left + rect.width();
    }

    /**
     * Shows photoList in a CustomImageViewerPopup starting at pos. The list must not be empty,
     * since the first photo's flag sets preview-only mode for the whole viewer.
     */
    public static void showImageViewer(List<Photo> photoList, int pos, ImageView iv, RecyclerView rv) {
        final CustomImageViewerPopup imageViewer = new CustomImageViewerPopup(ActivityManager.getInstance().currentActivity());
        imageViewer.setPhotos(photoList);
        if (iv != null) {
            imageViewer.setSrcView(iv, pos);
        }
        imageViewer.setJustPreview(photoList.get(0).isJustPreview());
        imageViewer.setXPopupImageLoader(new ImageLoader());
        imageViewer.isShowSaveButton(false);
        imageViewer.isShowPlaceholder(false);
        imageViewer.setOnUpdateBackViewListener(new CustomImageViewerPopup.UpdateBackViewListener() {
            @Override
            public void onPhotoDeleted(Photo photo, final int position) {
            }
        });
        imageViewer.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
            @Override
            public void onSrcViewUpdate(ImageViewerPopupView imageViewerPopupView, int newPosition) {
                // When the viewer moves to newPosition, the source view becomes the RecyclerView
                // child at that index, which lines up only while the shown children are in photo
                // order from position 0; with no RecyclerView the source view stays as it was.
                if (photoList.size() == 0) {
                    imageViewerPopupView.updateSrcView(null);
                    return;
                }
                RecyclerView recyclerView = rv;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    imageViewerPopupView.updateSrcView((ImageView) rv.getChildAt(newPosition));
                    imageViewer.updateCounter(imageViewerPopupView, newPosition);
                }
            }
        });
        new XPopup.Builder(ActivityManager.getInstance().currentActivity()).asCustom(imageViewer).show();
    }

    /**
     * GET with this helper's own answer cache: the callback may get a cached answer with status 1
     * and later the network answer with status 2.
     */
    public static void requestGet(RequestParams params, final HttpCallback callback) {
        // These replacements only shape the log output; the request itself is unchanged.
        Log.d("url-->origin", params.toString().replace("http://" + AppConfig.flags.getIp(), "localhost"));
        Log.d("url-->", params.toString().replace("http://api.bookhost.example", "__//localhost:1024").replace("http://localhost:1024", "__//localhost:1024").replace("http://" + AppConfig.flags.getIp() + ":1024", "__//localhost:1024"));
        // Cache key: the MD5 of params.toString(), so requests whose text is equal share one
        // cached answer.
        final String key = Md5Util.md5(params.toString());
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            // Looks up this helper's own row by key. A hit goes to the callback with status 1 at
            // once; it returns true only while the decrypted answer's sTime + expireTime is still
            // ahead of now, which under CacheCallback lets the cached answer stand, while false
            // lets the network request go ahead.
            @Override
            public boolean onCache(String result) {
                try {
                    List<PublishDraftRequest> mList = AppConfig.cacheDao.findByKey(key);
                    if (mList.size() <= 0) {
                        return false;
                    }
                    String resultString = mList.get(0).getValue();
                    if (callback != null) {
                        //缓存结果！
                        callback.onSuccess(resultString, 1);
                    }
                    ResultBean mResultBean = new Gson().fromJson(encryptBody(params, resultString), ResultBean.class);
                    if (mResultBean.getsTime() + mResultBean.getExpireTime() < System.currentTimeMillis()) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    // A parse error counts as a miss, so the network request goes ahead.
                    return false;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                if (callback != null) {
                    callback.onCancelled(arg0);
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (callback != null) {
                    callback.onError(arg0, arg1);
                }
                Logger.info("mymsg--->", params.toString());
                Logger.error("错误信息--->", arg0);
                if (AppConfig.debug) {
                    showToastMessage("接口报错了");
                }
                // After forwarding the error, one of two app-wide tasks is scheduled 1 s later
                // depending on connectivity; removing a pending one first merges a burst of
                // failures into a single run.
                if (ConnectivityUtils.isNetworkAvailable()) {
                    x.task().removeCallbacks(AppConfig.requestErrorTask);
                    x.task().postDelayed(AppConfig.requestErrorTask, 1000);
                } else {
                    x.task().removeCallbacks(AppConfig.noNetworkTask);
                    x.task().postDelayed(AppConfig.noNetworkTask, 1000);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onSuccess(String result) {
                // Answers containing this page route are dropped entirely: no callback and no
                // caching.
                if (result.indexOf("#/pages/book/bookDetail") > -1) {
                    return;
                }
                Log.d("newResult-->", "开始");
                // encryptBody decrypts the AES body, or leaves it as it is for local hosts; the
                // decrypted text is read for type codes, while the raw text is what gets cached
                // and passed on.
                String resultEnc = encryptBody(params, result);
                Log.d("newResult-->", resultEnc);
                Gson gson = new Gson();
                try {
                    ResultBean resultBean = gson.fromJson(resultEnc, ResultBean.class);
                    // Type code 1001: toast the message, then continue as normal.
                    if (resultBean.getTypeCode() == 1001 && !StringUtils2.isEmpty(resultBean.getMsg())) {
                        Toasty.info(app, resultBean.getMsg(), 1, true).show();
                    }
                    // Type code 1004: toast the message and stop, so the answer is neither cached
                    // nor passed to the callback.
                    if (resultBean.getTypeCode() == 1004) {
                        if (!StringUtils2.isEmpty(resultBean.getMsg())) {
                            Toasty.info(app, resultBean.getMsg(), 1, true).show();
                        }
                        return;
                    }
                    // Type code 1002: the message holds a Dialog model as JSON, shown with
                    // showDialog.
                    if (resultBean.getTypeCode() == 1002) {
                        showDialog(gson.fromJson(resultBean.getMsg(), Dialog.class));
                    }
                    // Type code 1003: checkLogin(true) opens the login screen when no usable user
                    // is cached, then the message is toasted.
                    if (resultBean.getTypeCode() == 1003) {
                        TrStatic.checkLogin(true);
                        if (!StringUtils2.isEmpty(resultBean.getMsg())) {
                            Toasty.info(app, resultBean.getMsg(), 1, true).show();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only reported; the answer is still cached and delivered
                    // below.
                    reportError("接口数据报错" + params.toString(), "instalId" + InstallationId.getInstallationId(app), e);
                }

                // Stores the raw answer for onCache to serve next time, then hands it to the
                // callback with status 2.
                PublishDraftRequest value = new PublishDraftRequest();
                value.setKey(key);
                value.setValue(result);
                value.setTime(System.currentTimeMillis());
                AppConfig.cacheDao.save(value);
                if (callback != null) {
                    callback.onSuccess(result, 2);
                }
            }
        });
    }

    // status: 1 = the cached answer, 2 = the answer from the network
    public interface HttpCallback {
        void onSuccess(String result, int status);

        void onCancelled(Callback.CancelledException cancelledException);

        void onError(Throwable throwable, boolean isOnCallback);

        /**
         * Called after success, error or cancel alike.
         */
        void onFinished();
    }

    /**
     * POST counterpart of requestGet with the same cache key and onCache check, but without
     * type-code handling, logging or the error tasks; it returns the Cancelable so the caller can
     * stop the request.
     */
    public static Callback.Cancelable requestPost(RequestParams params, final HttpCallback callback) {
        final String key = Md5Util.md5(params.toString());
        return x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean onCache(String result) {
                try {
                    List<PublishDraftRequest> mList = AppConfig.cacheDao.findByKey(key);
                    if (mList.size() <= 0) {
                        return false;
                    }
                    //缓存结果！
                    String resultString = mList.get(0).getValue();
                    if (callback != null) {
                        callback.onSuccess(resultString, 1);
                    }
                    ResultBean mResultBean = new Gson().fromJson(encryptBody(params, resultString), ResultBean.class);
                    if (mResultBean.getsTime() + mResultBean.getExpireTime() < System.currentTimeMillis()) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                if (callback != null) {
                    callback.onCancelled(arg0);
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (callback != null) {
                    callback.onError(arg0, arg1);
                }
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                String resultEnc = encryptBody(params, result);

                ResultBean resultBean = gson.fromJson(resultEnc, ResultBean.class);

                PublishDraftRequest value = new PublishDraftRequest();
                value.setKey(key);
                value.setValue(result);
                value.setTime(System.currentTimeMillis());
                AppConfig.cacheDao.save(value);

                if (callback != null) {
                    callback.onSuccess(result, 2);
                }
            }
        });
    }

    /**
     * showPersonalizedDialog calls this to clear the recommend switch key.
     */
    public static void removeCacheValue(String cache_key) {
        AppConfig.cacheDao.delete(cache_key);
    }

    /**
     * The Intent parameter named context carries the extras; it is pointed at UniWebViewActivity
     * from the current activity and started, and the result is true in every case.
     */
    public static boolean startUniWebView(Intent context, Bundle bundle) {
        context.putExtras(bundle);
        if (countUniWebViewActivities() == 0) {
            context.setClass(ActivityManager.getInstance().currentActivity(), UniWebViewActivity.class);
        } else {
            context.setClass(ActivityManager.getInstance().currentActivity(), UniWebViewActivity.class);
        }
        ActivityManager.getInstance().currentActivity().startActivity(context);
        return true;
    }

    /**
     * Counts the activities on the stack whose class simple name, cut from toString between the
     * last dot and "@", contains "UniWebView"; 0 when there is no stack.
     */
    public static int countUniWebViewActivities() {
        Stack<Activity> mActStack = ActivityManager.getInstance().getActivityStack();
        int _uniWebCount = 0;
        if (mActStack != null) {
            for (int i = 0; i < mActStack.size(); i++) {
                Activity activity = mActStack.get(i);
                String mName = activity.toString();
                if (mName.substring(mName.lastIndexOf(".") + 1, mName.indexOf("@")).indexOf("UniWebView") > -1) {
                    _uniWebCount++;
                }
            }
        }
        return _uniWebCount;
    }

    /**
     * Opens UniWebViewActivity with a fresh Intent; keys such as "webUrl" and "title" are what
     * openFeedback and openMapPage put in the bundle.
     */
    public static boolean openWebView(Bundle bundle) {
        return startUniWebView(new Intent(), bundle);
    }

    /**
     * Shows a fixed hint about the email format; the true passed last hides the cancel button,
     * leaving only the confirm button.
     */
    public static void showEmailError(String str) {
        new XPopup.Builder(ActivityManager.getInstance().currentActivity()).asConfirm("温馨提示", "邮箱格式不正确。例如 12345678@mail.example 或者 someone@mail.example 等等", null, "我知道了", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200);
            }
        }, null, true).show();
    }

    /**
     * Posts through x.task() to run on the main thread, so it can be called from any thread;
     * Toasty duration 1 is Toast.LENGTH_LONG, and any failure is swallowed.
     */
    public static void showToast(String mMessage) {
        try {
            if (x.task() != null) {
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.info(app, mMessage, 1, true).show();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same posting as showToast, but with a short platform Toast on the given context.
     */
    public static void showToastOn(Context context, String mMessage) {
        try {
            if (x.task() != null) {
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, mMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public static void showToastMessage(String mMessage) {
        showToastOn(app, mMessage);
    }

    /**
     * Header map for WebView loads and getHeaders, carrying the same user, device, channel and
     * time values that createRequest adds, plus a fixed "nihao" entry.
     */
    public static Map<String, String> getCommonHeaders() {
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("nihao", "keyil ");
        mHeaders.put("version", getVersionCode(app));
        mHeaders.put("uuid", getUuid());
        mHeaders.put("app", appId);
        mHeaders.put("deviceBrand", DeviceInfo.getBrand());
        mHeaders.put("systemModel", DeviceInfo.getModel());
        mHeaders.put("systemVersion", DeviceInfo.getSystemVersion());
        mHeaders.put("istallId", InstallationId.getInstallationId(app));
        mHeaders.put("channel", getChannel());
        mHeaders.put("sTime", "" + getTimestampSeconds());
        mHeaders.put("d", "2");
        return mHeaders;
    }

    public static void E0() {
    }

    /**
     * Returns AppConfig.instance.smsHelper as the AppBridge.
     */
    public static AppBridge getCoreModule() {
        return AppConfig.instance.smsHelper;
    }

    public static void showDebugToast(String str) {
        if (AppConfig.debug) {
            showToast(str);
        }
    }

    /**
     * e.g. sourceType "3" and path "a/b" give "3/a/b".
     */
    public static String prefixHost(String path) {
        return sourceType + "/" + path;
    }

    /**
     * 32 lowercase hex characters: a random UUID with its dashes removed.
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Upload key dir/type/uuid; unlike randomUuid the dashes stay in the UUID part.
     */
    public static String buildUploadKey(String dir, String type) {
        return dir + "/" + type + "/" + UUID.randomUUID();
    }

    /**
     * Installs the toolbar as the activity's action bar and returns it, and throws
     * IllegalStateException when toolbarId is not found. With showBack the up arrow calls
     * onBackPressed and the title is set, or hidden when null; without it the title is left as it
     * is.
     */
    public static Toolbar setupToolbar(final AppCompatActivity activity, int toolbarId, boolean showBack, CharSequence title) {
        Toolbar _toolbar = activity.findViewById(toolbarId);
        if (_toolbar != null) {
            activity.setSupportActionBar(_toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null && showBack) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (title != null) {
                    actionBar.setTitle(title);
                } else {
                    actionBar.setDisplayShowTitleEnabled(false);
                }
                _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
            }
            return _toolbar;
        }
        throw new IllegalStateException("The subclass of ToolbarActivity must contain a toolbar.");
    }

    public static String getChannel() {
        return getChannelName(app);
    }

    /**
     * e.g. "12" gives 12, while null or "official" gives 0.
     */
    public static int getAppIdInt() {
        // appId comes from MyApplication's channel argument, which may be a name ("official").
        if (appId == null || !appId.matches("\\d+")) return 0;
        return Integer.parseInt(appId);
    }

    /**
     * Loads a drawable resource with the application context, so the request is tied to no
     * activity's lifecycle.
     */
    public static View loadResImage(ImageView view, int res) {
        Glide.with(app).load(res).into(view);
        return view;
    }

    public static String getFullImageUrl(String str) {
        return fullImageUrl(str);
    }

    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < 21;
    }

    /**
     * Resolves an image reference: empty gives "", local paths holding "storage/" and URLs
     * starting "http" or "HTTP" come back unchanged, anything else gets imageHost in front, e.g.
     * "a/b.jpg" gives imageHost + "a/b.jpg".
     */
    public static String fullImageUrl(String type) {
        if (StringUtils2.isEmpty(type)) {
            return "";
        }
        if (type.indexOf("storage/") > -1) {
            return type;
        }
        if (type.startsWith("http") || type.startsWith("HTTP")) {
            return type;
        }
        return imageHost + type;
    }

    /**
     * For images on the image host without processing parameters, appends the resize rule, e.g.
     * width 200 and height 100 add "?imageView2/2/w/200/h/100"; other URLs come back as
     * fullImageUrl gives them.
     */
    public static String formatImageUrl(String url, int width, int height) {
        String fullUrl = fullImageUrl(url);
        // Checking for "?imageView2/" keeps a second rule from being added to a URL that already
        // has one.
        if (fullUrl.indexOf("img.bookhost.example") > -1 && fullUrl.indexOf("?imageView2/") < 0) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(fullUrl)) {
                builder.append(fullUrl);
                builder.append("?imageView2/2");
                builder.append("/w/");
                builder.append(width);
                builder.append("/h/");
                builder.append(height);
            }
            Logger.debug("formatImg--->" + builder.toString());
            return builder.toString();
        }
        Logger.debug("formatImg--->" + fullUrl);
        return fullUrl;
    }

    /**
     * Resolves the photo's URL in place, then shows it alone with iv as the source view and no
     * RecyclerView.
     */
    public static void previewPhoto(Photo photo, ImageView iv) {
        photo.setImgUrl(getFullImageUrl(photo.getImgUrl()));
        List<Photo> list = new ArrayList<>();
        list.add(photo);
        showImageViewer(list, 0, iv, null);
    }

    /**
     * Own avatar: requires login, then opens InfoActivity; anyone else's avatar opens a preview in
     * which the photo cannot be collected.
     */
    public static void openAvatar(UserInfo userInfo, ImageView iv) {
        if (isCurrentUser(userInfo.getUuid())) {
            if (!checkLogin(true)) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(ActivityManager.getInstance().currentActivity(), InfoActivity.class);
            ActivityManager.getInstance().currentActivity().startActivity(intent);
        } else {
            Photo photo = new Photo();
            photo.setImgUrl(userInfo.getAvatar());
            photo.setmId("model.getmId()");
            photo.setCanCollect(false);
            photo.setJustPreview(false);
            previewPhoto(photo, iv);
        }
    }

    /**
     * Starts the frame screen from the application context, which needs FLAG_ACTIVITY_NEW_TASK;
     * the bundle selects the frame through Frame_Key and passes the item's mId.
     */
    public static void openFrameDetail(SuperBean superBean) {
        Intent intent = ActionRouter.withTarget(new Intent(), ActionRouter.FRAME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("Frame_Key", 200502);
        bundle.putString("mId", superBean.getmId());
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.instance.startActivity(intent);
    }

    public static void enableUmengLog() {
        UMConfigure.setLogEnabled(true);
    }

    /**
     * Source "1", "3" or "7" with the first channel name checked gives "/jgqq"; any source with
     * the second channel name gives "/jgqq_v"; every other case gives "".
     */
    public static String getPathSuffix() {
        return (sourceType.equals("1") || sourceType.equals("3") || sourceType.equals("7")) && "xiaomi".equals(getChannel()) ? "xiaomi".equals(getChannel()) ? "/jgqq" : "" : "vivo".equals(getChannel()) ? "/jgqq_v" : "";
    }

    /**
     * Opens the feedback page of the uni-app site in UniWebView.
     */
    public static void openFeedback() {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", AppConfig.uniAppUrl + "#/pages/common/feedback");
        bundle.putString("title", "意见反馈");
        openWebView(bundle);
    }

    /**
     * Shortcut with the plain background color as placeholder.
     */
    public static void loadImagePlaceholder(ImageView view, String str) {
        loadImageWithPlaceholder(view, str, R.drawable.backgroud_color);
    }

    /**
     * Shortcut for loadImage with the application context.
     */
    public static void loadImageDefault(ImageView iv, String str) {
        loadImage(iv, str, app);
    }

    /**
     * Single-pass variant of loadImage with a placeholder: same URL resolution, tag and cache
     * choice, but no fallback drawable and no tag recheck; errors are reported together with the
     * URL.
     */
    public static void loadImageWithPlaceholder(ImageView view, String str, int res) {
        try {
            str = fullImageUrl(str);
            view.setTag(R.id.imageloader_uri, str);
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DATA;
            if (!StringUtils2.isEmpty(str) && str.length() >= 9) {
                if (str.substring(1, 8).equals("storage")) {
                    diskCacheStrategy = DiskCacheStrategy.ALL;
                }
            }
            BaseRequestOptions<RequestOptions> ac = new RequestOptions();
            ac.diskCacheStrategy(diskCacheStrategy);
            ac.placeholder(res);
            Glide.with(app).load(str).apply(ac).into(view);
        } catch (Exception e) {
            reportError("图片错误" + str, "Static", e);
        }
    }

    public static void openMapPage(SuperBean superBean) {
        if (StringUtils2.isEmpty(superBean.ciId) || StringUtils2.isEmpty(superBean.getName()) || StringUtils2.isEmpty(superBean.getmId())) {
            showToast("缺少不要参数");
        }
        // The map page gets the item's ciId, name and mId as query values.
        String _url = AppConfig.uniAppUrl
                + "#/pages/three/xiangzhenbaidubaike?" +
                "id=" + superBean.getCiId() +
                "&" + "name=" + superBean.getName() + "&mId=" + superBean.getmId();

        // When AppConfig.reviewConfig.reviewed is 1 the page opens through
        // ActionRouter.startWebActivity with "titleBar"; otherwise it opens in UniWebView with
        // "title".
        if (AppConfig.reviewConfig.reviewed == 1) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("mId", "" + superBean.getmId());
            bundle.putString("titleBar", superBean.getName() + "地图");
            bundle.putString("webUrl", _url);
            intent.putExtras(bundle);
            ActionRouter.startWebActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", _url);
            bundle.putString("title", superBean.getName() + "地图");
            openWebView(bundle);
        }
    }

    /**
     * Asks /appUpdate whether a newer build exists and, if so, shows AppUpdater's dialog for the
     * returned APK URL. auto is sent as "1" or "0"; only a network answer (status 2) acts, a
     * cached one is skipped.
     */
    public static void checkUpdateWithDialog(Boolean auto, Context context) {
        RequestParams params = createRequest(apiUrl + "/appUpdate");
        params.addQueryStringParameter("channel", getChannel());
        if (auto) {
            params.addQueryStringParameter("auto", "1");
        } else {
            params.addQueryStringParameter("auto", "0");
        }

        getCommonParams().put("Accept-Encoding", "identity");

        requestGet(params, new HttpCallback() {
            @Override
            public void onSuccess(String result, int cmd) {
                if (cmd == 2) {
                    UpdateBean mUpdateBean;
                    try {
                        mUpdateBean = (UpdateBean) JsonParser.parse(result, UpdateBean.class).getData();
                    } catch (Exception e) {
                        TrStatic.showToastMessage("检查更新失败");
                        return;
                    }
                    // The server can hold back any dialog by setting showDialog to false.
                    if (!mUpdateBean.isShowDialog()) {
                        return;
                    }
                    // Already up to date: a manual check in a debug build shows a toast; otherwise
                    // nothing happens.
                    if (!mUpdateBean.isCanUpdate()) {
                        if (!auto) {
                            if (AppConfig.debug) {
                                TrStatic.showToast("已经是最新版本，有好的意见可以联系我们哦");
                            }
                        }
                        return;
                    }
                    new AppUpdater(context, mUpdateBean.getAppUrl())
                            .setTitle(mUpdateBean.getTitle())
                            .setMessage(mUpdateBean.getContent()).showUpdateDialog();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The same check through AllenVersionChecker: the full request text from createRequest becomes
     * the URL, so the query parameters travel in it, and getCommonParams supplies the extra
     * params. mUserStatic decides whether an up-to-date result is toasted.
     */
    public static void checkUpdate(Boolean auto, boolean mUserStatic) {
        RequestParams params = createRequest(apiUrl + "/appUpdate");
        params.addQueryStringParameter("channel", getChannel());
        if (auto) {
            params.addQueryStringParameter("auto", "1");
        } else {
            params.addQueryStringParameter("auto", "0");
        }

        HttpParams commonParams = getCommonParams();
        commonParams.put("Accept-Encoding", "identity");
        String url = params.toString();
        AllenVersionChecker.getInstance()
                .requestVersion()
                .setRequestParams(commonParams)
                .setRequestUrl(url)
                .request(new RequestVersionListener() {
                    @Override
                    public void onRequestVersionFailure(String error) {
                        Logger.debug(error);
                    }

                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder productChecker, String json) {
                        // Returning null tells the checker there is nothing to show; a UIData
                        // carries the download URL, title and content for its dialog.
                        UpdateBean mUpdateBean;
                        try {
                            mUpdateBean = (UpdateBean) JsonParser.parse(json, UpdateBean.class).getData();
                        } catch (Exception e) {
                            showToastMessage("检查更新失败");
                            return null;
                        }
                        if (!mUpdateBean.isShowDialog()) {
                            return null;
                        }
                        if (!mUpdateBean.isCanUpdate()) {
                            if (mUserStatic) {
                                showToast("已经是最新版本，有好的意见可以联系我们哦");
                            }
                            return null;
                        }
                        UIData mUpdateInfoBuilder = null;

                        // Setting a force-update listener marks the update as forced in the
                        // checker's dialog.
                        if (mUpdateBean.isForce()) {
                            productChecker.setForceUpdateListener(() -> {
                            });
                        }
                        // A version of 0 leaves the newest version code unset.
                        if (mUpdateBean.getVersion() != 0) {
                            productChecker.setNewestVersionCode(mUpdateBean.getVersion());
                        }
                        // Without an APK URL no UIData is built, so null goes back and no dialog
                        // shows.
                        if (mUpdateBean.getAppUrl() != null) {
                            mUpdateInfoBuilder = UIData.create()
                                    .setDownloadUrl(mUpdateBean.getAppUrl())
                                    .setContent(mUpdateBean.getContent())
                                    .setTitle(mUpdateBean.getTitle());
                        }
                        return mUpdateInfoBuilder;
                    }

                }).executeMission(AppConfig.instance);
    }

    /**
     * Cuts the string so its GBK form fits in len bytes without splitting a double-byte character;
     * throws when the "gbk" charset is not available.
     */
    public static String truncateGbk(String gbkStr, int len) throws Exception {
        byte[] oldstr = gbkStr.getBytes("gbk");
        if (oldstr.length > len) {
            // step counts double-byte bytes, count counts complete Chinese characters, singleCount counts single-byte characters
            int singleCount = 0;
            int count = 0;
            int step = 0;

            for (int i = 0; i < len; i++) {
                if (oldstr[i] < 0) {
                    step++;
                    // every second negative byte completes one Chinese character
                    if (step > 0 && (step % 2) == 0) {
                        count++;
                    }
                } else {
                    singleCount++;
                }
            }

            // Keeps the single-byte characters plus the complete double-byte ones, e.g. "ab中文" (6
            // GBK bytes) with len 4 gives "ab中", and with len 3 gives "ab" because half of 中 would
            // not fit.
            gbkStr = gbkStr.substring(0, singleCount + count);
        }

        return gbkStr;
    }

    /**
     * Cuts str into pieces of at most length GBK bytes, adds them to result in order and returns
     * it, e.g. "ab中文" with 4 gives ["ab中", "文"].
     */
    public static List<String> splitByBytes(String str, List<String> result, int length) {
        try {
            String str1 = truncateGbk(str, length);
            result.add(str1);
            if (str1.equals(str)) {
                return result;
            }
            // Recurses on what remains once the piece is removed; a piece equal to the whole
            // string ends the recursion.
            return splitByBytes(str.replace(str1, ""), result, length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // builds an m3u8 playlist whose segments are served by the local server, one per text piece
    public static String buildReadM3u8(String text) {
        List<SuperBean> pieces = new ArrayList<>();
        List<String> chars = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            // Turns every "." into "。" except a decimal point between two digits, e.g. "3.5" keeps
            // its dot.
            if (text.charAt(i) == '.') {
                // keep decimal points, turn other dots into full stops
                if (i > 0 && i + 1 < text.length() && Character.isDigit(text.charAt(i - 1)) && Character.isDigit(text.charAt(i + 1))) {
                    chars.add("" + text.charAt(i));
                } else {
                    chars.add("。");
                }
            } else {
                chars.add("" + text.charAt(i));
            }
        }
        String joined = "";
        for (int i = 0; i < chars.size(); i++) {
            joined = joined + chars.get(i);
        }
        // SentenceSplitter splits the cleaned text into sentences; empty ones are skipped.
        String[] sentences = SentenceSplitter.split(joined);
        List<String> segments = new ArrayList<>();
        for (int i = 0; i < sentences.length; i++) {
            if (StringUtils2.isNotEmpty(sentences[i])) {
                List<String> parts = new ArrayList<>();
                // Each sentence is cut into pieces of at most 200 GBK bytes, and a "。" piece
                // follows each sentence.
                splitByBytes(sentences[i], parts, 200);
                for (int j = 0; j < parts.size(); j++) {
                    SuperBean bean = new SuperBean();
                    bean.setZi(parts.get(j));
                    pieces.add(bean);
                    segments.add(parts.get(j));
                }
                SuperBean stop = new SuperBean();
                stop.setZi("。");
                pieces.add(stop);
            }
        }
        String host = "http://127.0.0.1:" + AppConfig.instance.localPort;
        List<String> urlList = new ArrayList<>();
        String playlist = "";
        for (int i = 0; i < pieces.size(); i++) {
            // Dots are swapped for a placeholder before punctuation, symbols and separators are
            // stripped and then restored, so decimal points survive; the "。" pieces strip to
            // empty.
            String zi = pieces.get(i).getZi().replaceAll("\\.", "点呀点点点呀")
                    .replaceAll("[\\p{P}\\p{S}\\p{Z}]", "").replaceAll("点呀点点点呀", "\\.");
            String entry;
            if (StringUtils2.isNotEmpty(zi)) {
                // Neutral tone 5 is written as 0 and spaces are dropped, e.g. "你好" gives
                // "ni3hao3".
                String pinyin = toPinyinNumLast(zi).replace("5", "0").replaceAll("\\s*", "");
                // e.g. the piece "你好" gives an #EXTINF line and host + "/getData/你好_ni3hao3",
                // followed by ".ts?t=" and the current time.
                entry = playlist + "#EXTINF:10,\n" + host + "/getData/" + zi + "_" + pinyin;
                urlList.add(host + "/getData/" + zi + "_" + pinyin);
            } else {
                // Empty pieces, such as the sentence stops, point at the fixed segment
                // "/getData/。_。".
                entry = playlist + "#EXTINF:10,\n" + host + "/getData/。_。";
                urlList.add(host + "/getData/。_。");
            }
            playlist = entry + ".ts?t=" + System.currentTimeMillis() + "\n";
        }
        // The segment URLs, without the ".ts?t=" tail, are cached under "urlList12".
        cacheObject("urlList12", urlList);
        // The header declares version 3, a sequence starting at 0 and a 20 s target duration,
        // while each entry claims 10 s.
        String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-ALLOW-CACHE:YES\n#EXT-X-TARGETDURATION:20\n"
                + playlist + "#EXT-X-ENDLIST";
        Logger.debug(m3u8);
        return m3u8;
    }

    // pinyin of each Chinese character with its tone number last (neutral tone 5), separated by spaces;
    // other characters are kept as they are
    private static String toPinyinNumLast(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // WITH_V writes ü as v, e.g. 绿 gives "lv4"; a character with several readings takes the
        // first one.
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                Logger.debug(e);
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            // Characters without a reading, or whose lookup threw, are kept as they are, e.g. a
            // digit.
            out.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return out.toString();
    }

    /**
     * Params for AllenVersionChecker: the device subset of createRequest's headers plus
     * "Accept-Encoding: identity"; each call builds a new object.
     */
    public static HttpParams getCommonParams() {
        HttpParams params = new HttpParams();
        params.put("deviceBrand", DeviceInfo.getBrand());
        params.put("systemModel", DeviceInfo.getModel());
        params.put("systemVersion", DeviceInfo.getSystemVersion());
        params.put("istallId", InstallationId.getInstallationId(app));
        params.put("channel", getChannel());
        params.put("sTime", "" + getTimestampSeconds());
        params.put("Accept-Encoding", "identity");
        return params;
    }

    /**
     * Binds the click with an empty bundle.
     */
    public static void bindBannerClick(final RecyclerViewHolder holder, final LunBoItemBean item) {
        Bundle bundle = new Bundle();
        bindClick(holder, item, bundle);
    }

    /**
     * A click on the holder's R.id.parent view runs handleJump with this item and bundle, so the
     * same bundle is filled again on each click.
     */
    public static void bindClick(final RecyclerViewHolder holder, final LunBoItemBean item, final Bundle bundle) {
        holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.handleJump(holder, item, bundle);
            }
        });
    }

    public static void handleJump(final RecyclerViewHolder holder, final LunBoItemBean item, final Bundle bundle) {
        // Finishing the current activity does not stop the jump below.
        if (item.isFinish()) {
            ActivityManager.getInstance().currentActivity().finish();
        }
        // A "video" item plays the RemenBean parsed from its resultJson.
        if (item.getContentType().equals("video")) {
            ResultBean resultBean = JsonParser.parseStrict(item.getResultJson(), RemenBean.class, false);
            AppConfig.instance.FavoriteManager.play((RemenBean) resultBean.getData());
        }

        // Four content types go through a UmengMsg parsed from bundleExtra: "other" names an
        // activity class to start, "ForFrameActivity" targets the frame screen, and the two
        // UniWebView kinds open web pages.
        if (item.getContentType().equals("other") || item.getContentType().equals("ForFrameActivity") || item.getContentType().equals("UniWebView") || item.getContentType().equals("MUniWebView")) {
            String str = item.getBundleExtra();
            try {
                ResultBean mResultBean = JsonParser.parseStrict(str, UmengMsg.class, false);
                UmengMsg umengMsg = (UmengMsg) mResultBean.getData();
                Intent intent = null;
                if (item.getContentType().equals("other")) {
                    intent = new Intent(app, Class.forName(umengMsg.getActivity()));
                }
                if (item.getContentType().equals("ForFrameActivity")) {
                    intent = ActionRouter.withTarget(new Intent(), ActionRouter.FRAME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                if (item.getContentType().equals("UniWebView")) {
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (item.getContentType().equals("MUniWebView")) {
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // Keys containing "_int" become int extras without that part, e.g. "page_int": "3"
                // gives putInt("page", 3); other keys are copied as strings.
                for (Map.Entry<String, String> entry : umengMsg.getBundle().entrySet()) {
                    if (String.valueOf(entry.getKey()).indexOf("_int") > -1) {
                        bundle.putInt(String.valueOf(entry.getKey()).replace("_int", ""), Integer.parseInt(entry.getValue()));
                    } else {
                        bundle.putString(String.valueOf(entry.getKey()), entry.getValue());
                    }
                }
                // UniWebView opens via startUniWebView, MUniWebView via
                // ActionRouter.openUniWebView with only the bundle, and the rest start from the
                // application context with FLAG_ACTIVITY_NEW_TASK.
                if (item.getContentType().equals("UniWebView")) {
                    startUniWebView(intent, bundle);
                } else if (item.getContentType().equals("MUniWebView")) {
                    ActionRouter.openUniWebView(bundle);
                } else {
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppConfig.instance.startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure, such as an unknown class name or a non-numeric "_int" value, shows
                // one toast and is logged.
                showToastMessage("跳转失败，请联系客服");
                Logger.error("error->看 log.d" + e.toString());
                Logger.debug(e);
            }

        }
    }

    /**
     * True when str equals the current uuid, which includes "-1" when nobody is logged in.
     */
    public static boolean isCurrentUuid(String str) {
        if (getUuid().equals(str)) {
            return true;
        }
        if (getUuid().equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Loads url into the WebView; a null url is ignored.
     */
    public static void loadWebUrl(WebView tempWebView, String url) {
        if (null == url) {
            return;
        }
        Map<String, String> commonHeaders = null;
        // The URL goes through createRequest so the page gets the same query parameters as API
        // calls; toString gives the full URL with them.
        String newHouseUrl = createRequest(url).toString();

        // Headers are added only for non-file URLs, and only once a "friendsMessage" value is
        // cached.
        if (newHouseUrl.indexOf("file://") <= -1 && !StringUtils2.isEmpty(AppConfig.cacheDao.getValue("friendsMessage"))) {
            commonHeaders = getCommonHeaders();
        }
        if (AppConfig.debug) {
            recordUrl(newHouseUrl);
        }
        if (null == commonHeaders) {
            tempWebView.loadUrl(newHouseUrl);
        } else {
            tempWebView.loadUrl(newHouseUrl, commonHeaders);
        }
    }

    /**
     * Decrypts an AES body with the key and IV from DopenSsl; on failure the input comes back
     * unchanged.
     */
    public static String decryptBody(String bodyRaw) {
        String bodyEnc = bodyRaw;
        //如果是本地不加密
        if (baseUrl.indexOf("192.168") <= 0 && baseUrl.indexOf("czapi.ngrok.") <= 0) {
            try {
                bodyEnc = AesCrypto.decrypt(DopenSsl.getAesKey(app), DopenSsl.getAesIv(app), bodyRaw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bodyEnc;
    }

    /**
     * Decrypts like decryptBody, but judges a local host by the request's own URL rather than by
     * baseUrl; a failure returns the body unchanged.
     */
    public static String encryptBody(RequestParams params, String bodyRaw) {
        String bodyEnc = bodyRaw;
        //如果是本地不加密
        String strparmas = params.toString();
        if (strparmas.indexOf("192.168") > 0 || strparmas.indexOf("czapi.ngrok.") > 0) {
            return bodyRaw;
        }
        try {
            bodyEnc = AesCrypto.decrypt(DopenSsl.getAesKey(app), DopenSsl.getAesIv(app), bodyRaw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyEnc;
    }

    /**
     * Extra action that bindReadClick runs after its own click handling.
     */
    public interface ClickCallback {
        void onClick(View view);
    }

    public interface PhotoCallback {
        void onResult(ApiStatus apistatus);
    }

    /**
     * Equal when the two fastjson serialisations match, so objects of different types with the
     * same fields count as equal.
     */
    public static boolean jsonEquals(Object o1, Object o2) {
        return JSON.toJSONString(o1).equals(JSON.toJSONString(o2));
    }

    /**
     * Binds with the view's text as it is now; later text changes are not picked up.
     */
    public static void bindTextView(TextView textView) {
        bindReadClick(textView, textView.getText().toString(), null);
    }

    public static void bindView(View view, String copyText) {
        bindReadClick(view, copyText, null);
    }

    /**
     * Wires a view for reading aloud: focus, click or the long-click menu post event code 10015
     * with copyStr as the summary, depending on the read mode.
     */
    public static void bindReadClick(final View view, final String copyStr, final ClickCallback onClickCallback) {
        // The read mode is read once at bind time, so a mode change takes effect only when the
        // view is bound again; "3002" makes the view focusable by touch with a highlighted
        // background.
        String readMode = getCacheValue("CacheKey_Read_Type");
        if (!StringUtils2.isEmpty(readMode)) {
            if (readMode.equals("3002")) {
                view.setClickable(true);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.setBackgroundResource(R.drawable.read_selected_bg);
            }
        }

        // Gaining focus posts event 10015 with copyStr as the summary.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CommonBean mCommonBean = new CommonBean();
                    mCommonBean.setSummary(copyStr);
                    postEventWithData(10015, mCommonBean);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode "3001" a click posts the same event before the extra callback runs.
                if (!StringUtils2.isEmpty(readMode)) {
                    if (readMode.equals("3001")) {
                        CommonBean mCommonBean = new CommonBean();
                        mCommonBean.setSummary(copyStr);
                        postEventWithData(10015, mCommonBean);
                    }
                }
                if (onClickCallback != null) {
                    onClickCallback.onClick(v);
                }
            }
        });
        // A long click shows a menu attached to the view; picking the read item posts event 10015
        // after 200 ms.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                XPopup.Builder mPopupBuilder = new XPopup.Builder(ActivityManager.getInstance().currentActivity())
                        .atView(view)
                        .watchView(view);
                List<String> list = new ArrayList<>();
                list.add("朗读文字");
                list.add("复制文字");
                mPopupBuilder.asAttachList(list.toArray(new String[0]),
                        new int[]{R.drawable.read_play, R.drawable.read_copy},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (text.equals("朗读文字")) {
                                    x.task().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonBean mCommonBean = new CommonBean();
                                            mCommonBean.setSummary(copyStr);
                                            postEventWithData(10015, mCommonBean);
                                        }
                                    }, 200);
                                }
                            }
                        }).show();

                return true; // 此处必须返回true，否则还是响应点击事件
            }
        });
    }

    /**
     * Like postEvent, with a payload the subscriber reads together with the code.
     */
    public static void postEventWithData(int eventCode, Object data) {
        EventBus.getDefault().post(new EventMessage().setCode(eventCode).setData(data));
    }

    /**
     * Blocking GET on the calling thread; Android throws NetworkOnMainThreadException for network
     * work on the main thread, so it belongs on a worker thread. Every failure is rethrown wrapped
     * in a RuntimeException.
     */
    public static String getSync2(RequestParams mParams) {
        String result = null;
        try {
            result = x.http().getSync(mParams, String.class);
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
        return result;
    }

    /**
     * Sends the collect state to /Ncollect; on the network answer it toasts the server's message
     * and posts event 10022 with collectBean.
     */
    public static void collect(final CollectBean collectBean) {
        RequestParams params = createRequest(apiUrl + "/Ncollect");
        params.addQueryStringParameter("fun", "" + collectBean.getCollectType());
        params.addQueryStringParameter("mId", collectBean.getCollectId());
        params.addQueryStringParameter("vIndex", "" + collectBean.getvIndex());
        params.addQueryStringParameter("parentMId", "" + collectBean.getParentMId());
        params.addQueryStringParameter("coverImg", collectBean.getCoverImg());
        params.addQueryStringParameter("summary", collectBean.getSummary());
        params.addQueryStringParameter("status", "" + collectBean.getStatus());
        params.addQueryStringParameter("detailType", "" + collectBean.getDetailType());
        params.addQueryStringParameter("title", "" + collectBean.getTitle());
        requestGet(params, new HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                if (status == 2) {
                    TrStatic.showToastMessage(JsonParser.parse(result, RemenBean.class).getMsg());
                    TrStatic.postEventWithData(10022, collectBean);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Uses x.http() directly, so the answer is neither taken from nor written to this helper's
     * cache, and onCache returning false rejects xUtils' own. The parsed ShareInfo is stored on
     * tempActivity, and with showMsg the share menu opens, or a network error is toasted.
     */
    public static void fetchShareInfo(boolean showMsg, ShareInfo shareInfo, BaseActivity tempActivity) {
        org.json.JSONObject json = new org.json.JSONObject();
        RequestParams params = createRequest(apiUrl + "/shareInfo");
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        params.addQueryStringParameter("mId", shareInfo.getmId());
        params.addQueryStringParameter("fun", "" + shareInfo.getFun());
        params.addQueryStringParameter("detailType", "" + shareInfo.getDetailType());
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public void onSuccess(String result) {
                ResultBean mResultBean = JsonParser.parse(result, ShareInfo.class);
                tempActivity.shareInfo = (ShareInfo) mResultBean.getData();
                if (showMsg) {
                    showShareMenu(tempActivity.shareInfo);
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (showMsg) {
                    showToastMessage("网络错误，暂时不能分享");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Single-image pick with crop.
     */
    public static void startAppGallery(Activity activity) {
        startAppGallery(activity, Boolean.TRUE);
    }

    public static void startAppGallery(Activity activity, Boolean gallery) {
        // Single-image pick with camera and a UCrop step; the result returns with
        // PictureConfig.CHOOSE_REQUEST as request code.
        PictureSelector.create(activity).openGallery(SelectMimeType.ofImage()).setSelectionMode(SelectModeConfig.SINGLE).setImageEngine(GlideImageLoader.getInstance()).isDisplayCamera(true).setCropEngine(new CropFileEngine() {
            @Override
            public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                UCrop cropRequest = UCrop.of(srcUri, destinationUri, dataSource);
                cropRequest.setImageEngine(new UCropImageEngine() {
                    @Override
                    public void loadImage(Context context, String url, ImageView imageView) {
                        // Glide must not start a load for a destroyed activity, so a dead context
                        // skips it.
                        if (!ContextUtils.isContextAlive(context)) {
                            return;
                        }
                        // Crop-screen thumbnails load at 180 x 180.
                        Glide.with(context).load(url).override(180, 180).into(imageView);
                    }

                    @Override
                    public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, final UCropImageEngine.OnCallbackListener<Bitmap> call) {
                        Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                if (call != null) {
                                    call.onCall(bitmap);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // A cleared load reports null to the crop screen.
                                if (call != null) {
                                    call.onCall(null);
                                }
                            }
                        });
                    }
                });
                // Results come back through the fragment with the request code the picker gave.
                cropRequest.start(fragment.requireActivity(), fragment, requestCode);
            }
        }).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Picker with i as the maximum and nothing selected in advance.
     */
    public static void openPickerWithCount(Activity activity, int i) {
        openPicker(activity, i, null);
    }

    /**
     * Multi-image picker with camera, limited to max and starting with select (or nothing) marked;
     * results return with request code 3 and are read with getPickedPaths.
     */
    public static void openPicker(final Activity activity, final int max, List<LocalMedia> select) {
        List<LocalMedia> mSelect;
        if (select == null) {
            mSelect = new ArrayList<>();
        } else {
            mSelect = select;
        }

        PictureSelector.create(activity).openGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.MULTIPLE).setMaxSelectNum(max).setSelectedData(mSelect).isDisplayCamera(true)
                .setSandboxFileEngine(new UriToFileTransformEngine() {
                    @Override
                    public void onUriToFileAsyncTransform(Context ctx, String srcPath, String mineType, final OnKeyValueResultCallbackListener callback) {
                        if (callback != null) {
                            // Copies each picked file into the app sandbox and reports the source
                            // and sandbox path as a pair.
                            callback.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(ctx, srcPath, mineType));
                        }
                    }
                }).setImageEngine(GlideImageLoader.getInstance()).setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> listResult, final OnKeyValueResultCallbackListener callback) {
                        // Luban leaves files under 100 KB alone; compressed files are named "CMP_"
                        // plus a time-based name, keeping the source extension or using .jpg when
                        // there is none.
                        Luban.with(context).load(listResult).ignoreBy(100).setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String source) {
                                int indexSeparator = source.lastIndexOf(".");
                                String extension = indexSeparator != -1 ? source.substring(indexSeparator) : ".jpg";
                                return DateUtils.getCreateFileName("CMP_") + extension;
                            }
                        }).filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String s) {
                                // Compresses non-GIF images and anything without an http prefix,
                                // so only remote non-images and remote GIFs are skipped.
                                if (PictureMimeType.isUrlHasImage(s) && !PictureMimeType.isUrlHasGif(s)) {
                                    return true;
                                }
                                return !PictureMimeType.isHasHttp(s);
                            }
                        }).setCompressListener(new OnNewCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String source, File compressFile) {
                                // Success maps the source to the compressed file's path; failure
                                // maps it to null.
                                if (null != callback) {
                                    callback.onCallback(source, compressFile.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onError(String s, Throwable e) {
                                if (null != callback) {
                                    callback.onCallback(s, null);
                                }
                            }
                        }).launch();
                    }
                }).forResult(3);
    }

    /**
     * Returns one path per picked item in order; an empty path raises a toast but is still added,
     * so the indexes match the selection.
     */
    public static ArrayList<String> getPickedPaths(Intent data) {
        ArrayList<String> mList = new ArrayList<String>();
        List<LocalMedia> loader = PictureSelector.obtainSelectorList(data);
        for (LocalMedia file : loader) {
            String path = getMediaPath(file);
            if (StringUtils2.isEmpty(path)) {
                showToastMessage("获取图片地址有问题");
            }
            mList.add(path);
        }
        return mList;
    }

    /**
     * Sums file lengths recursively; when dir cannot be listed, listFiles gives null, and the
     * catch returns what was summed before, 0 at the top level.
     */
    public static long getFolderSize(File dir) {
        long size = 0L;
        try {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns the asset's bytes, or null when it cannot be opened.
     */
    public static byte[] readAssetBytes(Context context, String fileName) {
        InputStream stream = null;
        byte[] buffer = null;
        try {
            stream = context.getResources().getAssets().open(fileName);
            buffer = new byte[stream.available()];
            stream.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Reads assets/mbuildconfig.json in 4 KB chunks and parses it with Gson; any failure, such as
     * a missing file, gives null.
     */
    public static BuildConfigBean readBuildConfig() {
        InputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            input = AppConfig.instance.getAssets().open("mbuildconfig.json");
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String json = new String(output.toByteArray());
            return new Gson().fromJson(json, BuildConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 64 is PackageManager.GET_SIGNATURES; returns the SHA-1 of the first signing certificate as
     * colon-separated upper-case hex pairs, e.g. bytes 0x0A and 0xFF give "0A:FF", or null on
     * failure.
     */
    public static String getSignatureSha1(Context context) {
        try {
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0]
                    .toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA1").digest(cert);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(digest[i] & 0xff).toUpperCase(Locale.US);
                // A single-digit byte gets a leading 0 so every pair has two digits.
                if (hex.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(hex);
                buffer.append(":");
            }
            String result = buffer.toString();
            // Drops the trailing colon.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
