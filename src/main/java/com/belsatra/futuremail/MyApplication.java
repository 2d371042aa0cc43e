/*
 * Application class that sets up the shared library when the process starts and holds back
 * third-party SDK setup until a trigger arrives. onCreate initialises TrStatic with the
 * AppConstants values, sets the jgqq flag from the channel key, and then runs initCore and
 * StartupTask. initOnPolicyAccepted runs right away when a non-empty friendsMessage is cached, or
 * later when an event with code 999991 arrives. It runs only in the main process or when the
 * process name is empty, and part of its work goes to a background thread.
 */
package com.belsatra.futuremail;

import android.content.Context;

import androidx.multidex.MultiDex;

import app.playback.SmsVerificationHelper;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.StartupTask;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.TrStatic;
import com.mob.MobSDK;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;

import task.ThreadUtil;

import org.greenrobot.eventbus.Subscribe;

import config.AppConstants;

public class MyApplication extends AppConfig {

    public static MyApplication instance;
    public static String channel;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install comes after super.attachBaseContext so the extra dex files are loaded
        // before other classes are used.
        MultiDex.install(newBase);
    }

    @Override
    public void initShareConfig() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.belsatra.futuremail.fileProvider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.belsatra.futuremail.fileProvider");
        Tencent.setIsPermissionGranted(true);


    }

    public void configureAdIds() {
        AppConfig.tengxunAdConfig.setTengxunAdAPPID(AppConstants.TENGXUN_AD_APP_ID);
        AppConfig.tengxunAdConfig.setTengxunSplashPosID(AppConstants.TENGXUN_SPLASH_POS_ID);
        AppConfig.tengxunAdConfig.setTengxunVideoPosID(AppConstants.TENGXUN_VIDEO_POS_ID);
        AppConfig.tengxunAdConfig.setTengxunVideoPosID_H(AppConstants.TENGXUN_VIDEO_POS_ID_H);
        AppConfig.tengxunAdConfig.setTengxunChapingFull(AppConstants.TENGXUN_CHAPING_FULL);
        AppConfig.toutiaoAdConfig.setToutiaoappId(AppConstants.TOUTIAO_APP_ID);
        AppConfig.toutiaoAdConfig.setToutiaoSplash(AppConstants.TOUTIAO_SPLASH);
        AppConfig.toutiaoAdConfig.setToutiaoChapingFull(AppConstants.TOUTIAO_CHAPING_FULL);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the static flag so a new process starts with the home screen marked inactive.
        HomeActivity.isActive = false;
        AppConfig.isJgqq = false;
        instance = this;
        channel = AppConstants.CHANNEL;
        TrStatic.init(instance, AppConstants.HOST,AppConstants.BASE_URL,channel,AppConstants.APP_KEY, AppConstants.PACKAGE_NAME, AppConstants.APP_NAME, AppConstants.CHANNEL, AppConstants.APP_TYPE, AppConstants.EXTRA_KEY, AppConstants.EXTRA_OPTION);
        AppConfig.uniAppUrl = AppConstants.SERVER + "/h5/";
        smsHelper = new SmsVerificationHelper();
        // A channel key containing jgqq turns isJgqq on; it was reset to false above, so it stays
        // false for every other channel.
        if (TrStatic.channelKey.indexOf("jgqq") > -1) {

            AppConfig.isJgqq = true;


        }
        this.initCore(instance);
        new StartupTask().run();

        // With nothing cached under friendsMessage, the deferred setup waits for the 999991 event
        // handled in onEvent.
        if (!StringUtil.isEmpty(AppConfig.cacheDao.getValue("friendsMessage"))) initOnPolicyAccepted();




    }

    @Override
    @Subscribe
    public void onEvent(EventMessage eventMessage) {
        // Only code 999991 starts the deferred setup; every other event is ignored here.
        if(eventMessage.getCode()==999991) {
            initOnPolicyAccepted();
        }
    }

    public void initOnPolicyAccepted() {
        // MobSDK gets the grant result before initMobSdk later calls MobSDK.init on the background
        // thread.
        MobSDK.submitPolicyGrantResult(true);
        String curProcessName = getCurProcessName(this);
        // Only initialise the SDKs in the main process
        if(curProcessName.equals(AppConstants.PACKAGE_NAME)||StringUtil.isEmpty(curProcessName)) {
            this.initThirdParty();
            configureAdIds();
            TrStatic.maybeShowAd();
            initPlugins();

            ThreadUtil.init(instance);

            // initInBackground, initMobSdk and E0 run in that order on a new thread that nothing
            // waits for, so onCreate returns before they finish.
            new Thread(){
                @Override
                public void run() {
                    MyApplication.this.initInBackground(MyApplication.instance);
                    MyApplication.this.initMobSdk();
                    TrStatic.E0();
                }
            }.start();

        }
    }


    public void initMobSdk() {
        MobSDK.init(this);
    }


    public void initPlugins(){

    }




}
