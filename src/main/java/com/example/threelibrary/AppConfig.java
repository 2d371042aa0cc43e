package com.example.threelibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.example.threelibrary.model.Config;
import com.example.threelibrary.util.EventMessage;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import ads.AdManager;
import bridge.AppBridge;
import cache.CacheDao;

/**
 * The base library's Application: the app-wide stores, the remote config, the flags and the start-up
 * steps that the app's own Application (MyApplication) calls.
 */
public class AppConfig extends MultiDexApplication {
    public static AppConfig app;
    public static AppConfig instance;
    public static Context context;

    /** Debug build: extra logging and tips. */
    public static Boolean debug = false;
    public static boolean limitSpeed = false;
    public static boolean showPermissionSettings = true;
    public static boolean smsShareOnly = false;
    public static boolean hideThirdPartyLogin = false;
    public static boolean forceGuangdiantong = false;
    public static boolean isJgqq = false;
    public static boolean isFirstOpen = false;

    public static List<Activity> activityList = new ArrayList<>();
    /** The remote config; /getNewConfig and /refreshConfig replace it. */
    public static Config config = new Config();
    public static final Flags flags = new Flags();
    public static final Review reviewConfig = new Review();
    public static final AdManager adManager = new AdManager();
    public static final AdManager.TengxunConfig tengxunAdConfig = new AdManager.TengxunConfig();
    public static final AdManager.ToutiaoConfig toutiaoAdConfig = new AdManager.ToutiaoConfig();

    /** The key/value store. */
    public static CacheDao cacheDao;
    /** The app's database (downloads, history, shelf). */
    public static DbManager db;

    // start statistics, sent with every /appTongji report
    public static int statIndex;
    public static String statOrigin = "";
    public static long startTraffic;
    public static int startSeconds;
    public static String deviceToken = "";

    public static Runnable requestErrorTask;
    public static Runnable noNetworkTask;
    public static String uniAppUrl = "";

    /** The app's bridge to its own screens and services (set by the app's Application). */
    public AppBridge smsHelper;
    public final FavoriteManager FavoriteManager = new FavoriteManager();
    public int localPort = 9221;
    public int readState;

    /** Build and feature switches. */
    public static class Flags {
        public boolean withAd = false;
        public boolean hasGuangdiantong = false;
        public boolean hasChuanshanjia = false;
        public boolean hasBaiqingteng = false;
        public boolean hasAriaDown = true;
        public String ip = "127.0.0.1";

        public boolean isHasAriaDown() {
            return hasAriaDown;
        }

        public String getIp() {
            return ip;
        }
    }

    /** Whether this build is under a store's review (sent with each request as "r"). */
    public static class Review {
        public int reviewed = 0;

        public int getReviewed() {
            return reviewed;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        instance = this;
        context = this;
        x.Ext.init(this);
        cacheDao = new CacheDao(this);
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName("threelibrary.db").setDbVersion(1));
        } catch (DbException e) {
            throw new IllegalStateException("the app's database can't be opened", e);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The pull-to-refresh header and load-more footer of every refresh layout (no layout names
        // one, and the refresh layout refreshes or loads more only through them; the served kernel
        // brings none of its own). The footer can say that there is no more.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((c, layout) -> new ClassicsHeader(c));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((c, layout) -> new ClassicsFooter(c));
    }

    /** Receives the app-wide events; the app's Application overrides it. */
    @Subscribe
    public void onEvent(EventMessage eventMessage) {
    }

    public void initCore(AppConfig application) {
        requestErrorTask = new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(application, "请求出错，请稍后再试", android.widget.Toast.LENGTH_SHORT).show();
            }
        };
        noNetworkTask = new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(application, "网络不可用", android.widget.Toast.LENGTH_SHORT).show();
            }
        };
    }

    /** Starts the sign-in and share SDKs, once the user has accepted the privacy policy. */
    public void initThirdParty() {
        initShareConfig();
        // the location SDK starts only after its privacy terms were shown and accepted (this is that point)
        com.amap.api.location.AMapLocationClient.updatePrivacyShow(this, true, true);
        com.amap.api.location.AMapLocationClient.updatePrivacyAgree(this, true);
    }

    /** The share platforms' keys; the app's Application sets them. */
    public void initShareConfig() {
    }

    /** Start-up work that may run off the main thread. */
    public void initInBackground(AppConfig application) {
    }

    public String getCurProcessName(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return "";
    }
}
