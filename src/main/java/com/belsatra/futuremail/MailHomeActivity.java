package com.belsatra.futuremail;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.TongjiBean;
import com.example.threelibrary.util.Installation;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.TrafficStatsUtils;
import com.belsatra.futuremail.bean.BookTags;
import com.belsatra.futuremail.circle.PublishCircleActivity;
import com.belsatra.futuremail.user.UserActivity;
import com.belsatra.futuremail.util.Static;
import com.belsatra.futuremail.video.VideoCategoryActivity;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MailHomeActivity extends MActivity {
    @ViewInject(R.id.mail_count)
    private TextView mail_count;
    @ViewInject(R.id.mail_box)
    private LinearLayout mail_box;
    /**
     * Static flag that onCreate sets true and onDestroy sets false, so other code can tell whether
     * this home screen exists.
     */
    public static boolean isRunning = false;//用于启动服务记录


    @Override
    protected void onCreate(Bundle savedInstanceState) {//创建是执行
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_home);
        Minit(this);
        steepStatusBar();
        thisActivity = this;
        isRunning = true;
        // The dog sound plays only when API_URL contains "192"; other builds skip it.
        if (Static.API_URL.indexOf("192") > -1) {
            MediaPlayer m = MediaPlayer.create(this, R.raw.dog);
            m.start();
        }

        // If setting the crash user id or Beta.init throws, Bugly is initialised here in full with
        // the app channel, and then Beta.init runs again.
        try {
            CrashReport.setUserId(Installation.id(getApplicationContext()));//用于给开发者查找是升级是有用户获取了渠道
            Beta.init(getApplicationContext(), false); //第二次初始化需要调用，否则尤其升级后更新不准确，升级时不要屏蔽掉wifi更新
        } catch (Exception e) {
            // Must be set before Bugly.init below, which reads it.
            Beta.autoInit = false;//主要用来开发时自动屏蔽掉升级，如果测试升级了，要更改这里为true才行
            BuglyStrategy strategy = new BuglyStrategy();
            strategy.setAppChannel(TrStatic.getChannel());
            Bugly.init(getApplicationContext(), Static.BuglyID, true, strategy); //多渠道时初始化
            Beta.init(getApplicationContext(), false);//第二次初始化需要调用，否则尤其升级后更新不准确，升级时不要屏蔽掉wifi更新
        }

        // Order matters: the close record left over from the last run is sent before this
        // session's start record.
        appEndtTongjiAgin();//结算上次结束应用时出现的问题
        appStartTongji();//开启服务，更新流量

    }

    /***********************************************
     * Description :APP开启服务统计
     **********************************************/
    public void appStartTongji() {
        try {
            RequestParams tp = TrStatic.createRequest(Static.API + "/appTongji");
            tp.addQueryStringParameter("i", MyApplication.installType + "");
            tp.addQueryStringParameter("deviceToken", MyApplication.deviceToken);

            // firstL and firstT are the baseline that appEndtTongji subtracts from. For example, a
            // start traffic of 1000 and an end traffic of 1500 give l_online 500.
            MyApplication.firstL = Static.getLiuliang();
            MyApplication.firstT = Static.getNowTimestamp();
            tp.addQueryStringParameter("l", Static.getLiuliang() + "");//开始流量
            tp.addQueryStringParameter("o", MyApplication.onlyId);
            tp.addQueryStringParameter("w", Static.getScreenWidth() + "");//屏幕宽度
            tp.addQueryStringParameter("h", Static.getScreenHeight() + "");//屏幕高度

            //手机CPU
            String[] allabi;
            // SUPPORTED_ABIS exists only from Lollipop, so older devices report the two legacy
            // fields instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                allabi = Build.SUPPORTED_ABIS;
            } else {
                allabi = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            }
            // Every ABI is followed by a comma, the last one included, e.g.
            // "arm64-v8a,armeabi-v7a,".
            StringBuilder strall = new StringBuilder();
            for (String str : allabi) {
                strall.append(str).append(',');
            }

            tp.addQueryStringParameter("a", strall.toString());
            // The max heap size is sent only when installType is 1.
            if (MyApplication.installType == 1) {
                //最大可分配内存
                tp.addQueryStringParameter("m", Runtime.getRuntime().maxMemory() + "");
            }
            if (MyApplication.todayFirstOpen) {
                tp.addQueryStringParameter("t", "1");//当天首次开启
            } else {
                tp.addQueryStringParameter("t", "2");//正常开启
            }

            // There is no callback, so the reply is ignored, and any exception is only logged.
            Static.getWebData(tp, null);

        } catch (Exception e) {
            Logger.d("错误了" + e);
        }
    }

    /***
     * Description :APP服务结束 统计
     */
    public void appEndtTongji() {
        // Sends the close record (t=3) with the traffic and time used since appStartTongji. It
        // then clears the saved "tongjiBean" so the next launch does not resend it.
        try {
            RequestParams tp = TrStatic.createRequest(Static.API + "/appTongji");
            tp.addQueryStringParameter("i", MyApplication.installType + "");
            tp.addQueryStringParameter("deviceToken", MyApplication.deviceToken);
            tp.addQueryStringParameter("l", Static.getLiuliang() + "");//结束流量
            tp.addQueryStringParameter("o", MyApplication.onlyId);

            tp.addQueryStringParameter("l_online", (Static.getLiuliang() - MyApplication.firstL) + "");//总流量
            // onlineTime is now minus firstT, in whatever unit getNowTimestamp returns. The
            // current timestamp is narrowed with intValue before subtracting.
            tp.addQueryStringParameter("onlineTime", (Static.getNowTimestamp().intValue() - MyApplication.firstT) + "");//在线时长

            tp.addQueryStringParameter("t", "3");//关闭运行

            Static.getWebData(tp, null);
            //做完相关统计 释放对象
            SharedPreferenceUtil.putBean(getApplicationContext(), "tongjiBean", null);
        } catch (Exception e) {
            Logger.d("错误了" + e);
        }
    }

    /*上一次统计发生的问题，结算后跟新*/
    public void appEndtTongjiAgin() {

        // A bean still stored here means an earlier close record was saved but never cleared. Its
        // stored fields are resent as they are with t=3, and then the bean is cleared.
        TongjiBean tongjiBean = SharedPreferenceUtil.getBean(getApplicationContext(), "tongjiBean", TongjiBean.class);
        if (tongjiBean == null) {
            Logger.d("上次保存成功");
        } else {
            try {
                RequestParams tp = TrStatic.createRequest(Static.API + "/appTongji");
                tp.addQueryStringParameter("i", tongjiBean.getI() + "");
                tp.addQueryStringParameter("deviceToken", tongjiBean.getDeviceToken());
                tp.addQueryStringParameter("l", tongjiBean.getL());//结束流量
                tp.addQueryStringParameter("o", tongjiBean.getO());
                tp.addQueryStringParameter("l_online", tongjiBean.getL_online() + "");//总流量
                tp.addQueryStringParameter("onlineTime", tongjiBean.getOnlineTime() + "");//在线时长

                tp.addQueryStringParameter("t", "3");//关闭运行
                Static.getWebData(tp, null);

                //做完相关统计 释放对象
                SharedPreferenceUtil.putBean(getApplicationContext(), "tongjiBean", null);
            } catch (Exception e) {
                Logger.d("错误了" + e);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        // The mail count is requested on every start, so the count refreshes when the user returns
        // from other screens.
        getMailCount();
        super.onStart();
    }

    @Event({R.id.write, R.id.find, R.id.user, R.id.mail_box})
    private void getEvent(View view) {

        Intent intent = new Intent();
        // write, user and mail_box open their screens for result with request code 10; find uses a
        // plain startActivity.
        switch (view.getId()) {

            case R.id.write:
                intent.setClass(this, PublishCircleActivity.class);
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
            case R.id.mail_box:
                intent.setClass(this, VideoCategoryActivity.class);
                startActivityForResult(intent, 10);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        Long nowRx = 0L;
        int uid = TrafficStatsUtils.getUid(this);
        if (uid != -1) {
            nowRx = TrafficStatsUtils.getRxTraffic(uid);
        }
        // For installType 1 this is skipped, because onBackPressed sends the close record in that
        // case.
        if (MyApplication.installType != 1) {//这里因为没有数据，不需要存储，但一般也是执行的安装后好用时
            appEndtTongji();
        }
        isRunning = false;
        super.onDestroy();

    }

    @Subscribe
    @Override
    public void onBackPressed() {
        // After a back press on a first install, the close record is sent and the process is
        // killed 200 ms later, so the next launch starts a fresh process.
        if (MyApplication.installType == 1) {//第一次安装
            appEndtTongji();//安装后没关闭就直接运行了
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());    //结束当前进程
                }
            }, 200);
        }
        super.onBackPressed();
    }

    //获取未读消息数量
    public void getMailCount() {

        RequestParams tp = TrStatic.createRequest("/mailCount");
        Static.getWebData(tp, new TrStatic.HttpCallback() {

            @Override
            public void onSuccess(String result, int showMsg) {
                ResultBean rb = ResultUtil.getData(result, BookTags.class);
                // The count text is set only when typeCode is 1; any other reply leaves the view
                // unchanged.
                if (rb.getTypeCode() == 1) {
                    mail_count.setText(rb.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.d("成功");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
