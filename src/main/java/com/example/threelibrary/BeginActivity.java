/*
 * A launch screen that decides between a splash ad and the main screen. onCreate reads the "from"
 * extra and calls prepareLaunch. prepareLaunch shows a privacy dialog when the cached
 * "friendsMessage" value is empty. It fetches the remote config 200 ms after acceptance, or
 * straight away when the value is already set, and only if the activity is still alive.
 * fetchConfig2 stores the config in AppConfig.config and calls showSplashAd, which chooses
 * launchWithAd or launchMain; a network error goes straight to showSplashAd with the config
 * already held. launchWithAd picks a provider through showPrimaryAd or showSecondaryAd. A false
 * result means they already started the main screen.
 */
package com.example.threelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.threelibrary.model.Config;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.ApiStatus;
import com.example.threelibrary.util.ActionRouter;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class BeginActivity extends BaseActivity {
    /**
     * The "from" extra; the value "five" makes launchMain finish without starting the main screen.
     */
    public String fromSource = null;
    /**
     * Set by a status-1 result so a later status-2 result does not start the splash again.
     */
    public boolean configLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this);
        setContentView(R.layout.activity_begin);
        if (extras != null) {
            fromSource = extras.getString("from");
        }
        if (TrStatic.baseUrl.indexOf("192") > -1) {
            prepareLaunch();
        } else {
            prepareLaunch();
        }
    }

    public void showSplashAd() {
        if (AppConfig.flags.withAd) {
            // The ad path is taken only when ads are built in and the config value equals 1;
            // otherwise the main screen opens directly.
            if(AppConfig.config.getTxShouPingAD()==1){
                launchWithAd();
            }else{
                launchMain();
            }
        } else {
            launchMain();
        }
    }

    public void prepareLaunch() {
        // An empty cached value means the privacy dialog has not been accepted yet.
        if (StringUtils2.isEmpty(AppConfig.cacheDao.getValue("friendsMessage"))) {
            showPrivacyDialog(new TrStatic.PhotoCallback() {
                @Override
                public void onResult(ApiStatus s) {
                    // Only status 1 continues; any other result leaves the activity waiting on the
                    // dialog.
                    if (s.getStatus() == 1) {
                        TrStatic.postEvent(999991);
                        // The 200 ms delay and the activityAlive check keep the fetch from running
                        // after the activity has closed.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (BeginActivity.this.activityAlive) {
                                    fetchConfig2();
                                }
                            }
                        }, 200);
                    }
                }
            });
        } else {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BeginActivity.this.activityAlive) {
                        fetchConfig2();
                    }
                }
            }, 200);
        }
    }

    public void fetchConfig2() {
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl +"/getNewConfig");
        params.addQueryStringParameter("channel", TrStatic.getChannel());
        // A 5 second timeout with no retries lets a failing request reach onError quickly, so
        // launch is not held up.
        params.setConnectTimeout(5000);
        params.setMaxRetryCount(0);
        log.Logger.log("访问网络开始");
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                ResultBean resultBean = JsonParser.parseResultBean(result, Config.class);
                // The config is replaced only when parsing gave data; otherwise the previous
                // AppConfig.config stays.
                if (resultBean != null && resultBean.getData() != null) {
                    AppConfig.config = (Config) resultBean.getData();
                }
                Log.i("cofnig-->", "resultBean.getData().toString()");
                if (resultBean != null && resultBean.getData() != null) {
                    Log.i("cofnig-->", ((Config) resultBean.getData()).toString());
                }
                // Status 1 marks the config loaded and proceeds. Status 2 proceeds only while no
                // status-1 result has arrived. Other status values do nothing.
                if (status == 1) {
                    configLoaded = true;
                    showSplashAd();
                }
                if (status == 2 && !BeginActivity.this.configLoaded) {
                    showSplashAd();
                }

           }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                log.Logger.log("访问网络结束");
                // On failure the splash decision still runs, using whatever config AppConfig
                // already held.
                if (BeginActivity.this.activityAlive) {
                    showSplashAd();
                }

            }
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                log.Logger.log("访问网络取消");
            }
            @Override
            public void onFinished() {
                log.Logger.log("访问网络结束");
            }
        });
    }

    /**
     * Maps the config's ad type to a provider setup; an unrecognised type uses the same setup as
     * the first type. In each branch, a missing provider flag opens the main screen and returns
     * false, while a present flag starts that provider's splash and returns true.
     */
    public boolean showPrimaryAd(Intent intented) {
        if ("广点通".equals(AppConfig.config.getAdType())) {
            if (AppConfig.flags.hasGuangdiantong) {
                AppConfig.adManager.splash.setupGdtSplash(activity, intented);
            } else {
                launchMain();
                return false;
            }
        } else if ("今日头条".equals(AppConfig.config.getAdType())) {
            if (AppConfig.flags.hasChuanshanjia) {
                AppConfig.adManager.splash.setupCsjSplash(activity, intented);
            } else {
                launchMain();
                return false;
            }
        } else if ("百青藤".equals(AppConfig.config.getAdType())) {
            if (AppConfig.flags.hasBaiqingteng) {
                AppConfig.adManager.splash.setupBqtSplash(activity, intented);
            } else {
                launchMain();
                return false;
            }
        } else {
            if (AppConfig.flags.hasGuangdiantong) {
                AppConfig.adManager.splash.setupGdtSplash(activity, intented);
            } else {
                launchMain();
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the Alt splash setups for the three named ad types; the fallback branch uses the same
     * setupGdtSplash as showPrimaryAd.
     */
    public boolean showSecondaryAd(Intent intented) {
        if ("广点通".equals(AppConfig.config.getAdType())) {
            if (AppConfig.flags.hasGuangdiantong) {
                AppConfig.adManager.splash.setupGdtSplashAlt(activity, intented);
            } else {
                launchMain();
                return false;
            }
        } else if ("今日头条".equals(AppConfig.config.getAdType())) {
            if (AppConfig.flags.hasChuanshanjia) {
                AppConfig.adManager.splash.setupCsjSplashAlt(activity, intented);
            } else {
                launchMain();
                return false;
            }
        } else if ("百青藤".equals(AppConfig.config.getAdType())) {
            if (AppConfig.flags.hasBaiqingteng) {
                AppConfig.adManager.splash.setupBqtSplashAlt(activity, intented);
                launchMain();
                return false;
            }
        } else {
            if (AppConfig.flags.hasGuangdiantong) {
                AppConfig.adManager.splash.setupGdtSplash(activity, intented);
            } else {
                launchMain();
                return false;
            }
        }
        return true;
    }

    public void launchWithAd() {
        Intent intent = new Intent();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The forced setting overrides the fetched ad type before a provider is chosen.
        if (AppConfig.forceGuangdiantong) {
            AppConfig.config.setAdType("广点通");
        }
        boolean goon = false;
        // With "from" equal to "five", a sourceType equal to 14 takes the primary ad and any other
        // value takes the secondary one. Any other "from" value takes the primary ad.
        if ("five".equals(bundle != null ? bundle.getString("from") : null)) {
            String type = TrStatic.sourceType;
            if (TrStatic.equalsInt(type, 14)) {
                goon = showPrimaryAd(intent);
            } else {
                goon = showSecondaryAd(intent);
            }
        } else {
            goon = showPrimaryAd(intent);
        }
        // Runs only when the chosen setup returned true; on false launchMain has already run.
        if (goon) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Carries the launch extras to the main target. When the activity came from "five" it only
     * finishes, without starting the main screen.
     */
    public void launchMain() {
        Intent intent = ActionRouter.withTarget(new Intent(), ActionRouter.mainTarget);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if ("five".equals(fromSource)) {
            finish();
        } else {
            startActivity(intent);
            finish();
        }
    }
}
