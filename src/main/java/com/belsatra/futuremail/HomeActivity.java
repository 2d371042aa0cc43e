/*
 * Home screen that shows the mail count, opens the publish, video category, find and user screens,
 * and reports usage stats to /appTongji. onCreate first resends any report saved in CacheStore,
 * with t set to 3. It then sends a fresh report whose t is 1 on first open and 2 otherwise.
 * onStart refreshes the mail count each time the screen starts. AppConfig.statIndex decides where
 * the closing stats upload runs. When it is 1, onBackPressed does it and kills the process 200 ms
 * later; otherwise onDestroy does it.
 */
package com.belsatra.futuremail;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.MusicBindingActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.TongjiBean;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.TrStatic;
import com.belsatra.futuremail.circle.PublishCircleActivity;
import com.belsatra.futuremail.user.UserActivity;
import com.belsatra.futuremail.video.VideoCategoryActivity;

import log.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import config.AppConstants;

public class HomeActivity extends MusicBindingActivity {
    /**
     * True from onCreate until onDestroy. MyApplication also sets it to false when the process
     * starts.
     */
    public static boolean isActive;
    @BindView(R.id.mail_box)
    public LinearLayout mail_box;
    @BindView(R.id.mail_count)
    public TextView mail_count;


    /**
     * Sends the report stored under tongjiBean, if there is one, and then stores null under that
     * key. A missing report only logs and returns. The entry is cleared as soon as the request is
     * issued, without waiting for a reply.
     */
    public void uploadSavedStats() {
        TongjiBean bean = CacheStore.get(getApplicationContext(), "tongjiBean", TongjiBean.class);
        if (bean == null) {

            Logger.log("上次保存成功");
            return;
        }

        try {
            RequestParams params = TrStatic.createRequest(AppConstants.BASE_URL + "/appTongji");
            params.addQueryStringParameter("i", "" + bean.getI());
            params.addQueryStringParameter("deviceToken", bean.getDeviceToken());
            params.addQueryStringParameter("l", bean.getL());
            params.addQueryStringParameter("o", bean.getO());


            // Numeric fields are sent as decimal text built by string concatenation.
            params.addQueryStringParameter("l_online", "" + bean.getL_online());
            params.addQueryStringParameter("onlineTime", "" + bean.getOnlineTime());

            // The t parameter tells report kinds apart: 1 first open, 2 later start, 3 saved
            // report. It replaces the t that every request carries.
            params.removeParameter("t");
            params.addQueryStringParameter("t", "3");
            TrStatic.requestGet(params, null);
            CacheStore.put(getApplicationContext(), "tongjiBean", null);
        } catch (Exception ex) {

            // An exception thrown before the cache is cleared leaves the saved report in place for
            // the next start.
            Logger.log("错误了" + ex);

        }
    }

    /**
     * Builds the startup report from AppConfig values and device data. Along the way it stores the
     * current online duration and timestamp in AppConfig.startTraffic and AppConfig.startSeconds.
     */
    public void uploadStats() {

        try {
            RequestParams params = TrStatic.createRequest(AppConstants.BASE_URL + "/appTongji");
            params.addQueryStringParameter("i", "" + AppConfig.statIndex);
            params.addQueryStringParameter("deviceToken", AppConfig.deviceToken);

            AppConfig.startTraffic = TrStatic.getOnlineDuration();
            AppConfig.startSeconds = TrStatic.getTimestampSeconds();
            params.addQueryStringParameter("l", "" + TrStatic.getOnlineDuration());

            params.addQueryStringParameter("o", AppConfig.statOrigin);
            params.addQueryStringParameter("w", "" + TrStatic.getScreenWidth());
            params.addQueryStringParameter("h", "" + TrStatic.getScreenHeight());
            // From API 21 every supported ABI is listed; older devices give only the primary and
            // secondary ABI.
            String[] list = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            StringBuilder builder = new StringBuilder();
            int length = list.length;
            // Each ABI gets a trailing comma, so arm64-v8a and armeabi-v7a become
            // "arm64-v8a,armeabi-v7a,".
            for (int i = 0; i < length; ++i) {
                String abi = list[i];
                builder.append(abi).append(',');
            }
            params.addQueryStringParameter("a", builder.toString());
            if (AppConfig.statIndex==1) {

                // The maximum heap size is reported only when statIndex is 1.
                params.addQueryStringParameter("m", Long.toString(Runtime.getRuntime().maxMemory()));

            }
            params.removeParameter("t");
            if (AppConfig.isFirstOpen) {
                params.addQueryStringParameter("t", "1");
            } else {
                params.addQueryStringParameter("t", "2");
            }
            TrStatic.requestGet(params, null);
        } catch (Exception ex) {

            Logger.log("错误了" + ex);

        }
    }


    /**
     * Fetches /mailCount and puts msg into mail_count when the type code is 1. Errors are only
     * logged. It runs from onStart, so the count refreshes whenever the screen starts again.
     */
    public void loadMailCount() {
        RequestParams params = TrStatic.createRequest("/mailCount");

        TrStatic.requestGet(params, new TrStatic.HttpCallback() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.log("成功");
            }

            @Override
            public void onSuccess(String result, int i) {
                ResultBean bean = JsonUtil.parse(result, SuperBean.class);
                if (bean.getTypeCode() == 1) {
                    mail_count.setText(bean.getMsg());

                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }


    /**
     * The write, mail box and user targets start with request code 10, while find starts without
     * asking for a result.
     */
    @OnClick({R.id.write, R.id.mail_box, R.id.find, R.id.user})
    public void getEvent(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.write:
                intent.setClass(this, PublishCircleActivity.class);
                startActivityForResult(intent, 10);
                break;
            case R.id.mail_box:
                intent.setClass(this, VideoCategoryActivity.class);
                startActivityForResult(intent, 10);
                break;
            case R.id.find:
                intent.setClass(this, FindActivity.class);
                startActivity(intent);
                break;
            case R.id.user:
                intent.setClass(this, UserActivity.class);
                startActivityForResult(intent, 10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With statIndex 1, the stats upload happens here and the process is killed 200 ms later. In
        // other modes, onDestroy uploads instead.
        if (AppConfig.statIndex == 1) {
            TrStatic.uploadTongji();
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 200);

        }
        // super.onBackPressed still runs at once; only the process kill waits for 200 ms.
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_home);
        isActive = true;
        useEventBus = true;
        setupActivity(this);
        initCoverAndService();

        // The bundled dog sound plays only when HOST contains "192", and the player releases
        // itself when playback completes.
        if (AppConstants.HOST.indexOf("192") > -1) {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.dog);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start(); // no need to call prepare(); create() does that for you
        }
        // The saved report goes out before the fresh one is built.
        uploadSavedStats();
        uploadStats();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // Skipped when statIndex is 1, because onBackPressed has already uploaded in that mode.
        if (AppConfig.statIndex != 1) {
            TrStatic.uploadTongji();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        // The mail count request is issued before super.onStart runs.
        loadMailCount();
        super.onStart();
    }


}
