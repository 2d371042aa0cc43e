/*
 * Implements the base library's method hooks with ShareSDK logins, SMSSDK code verification,
 * WeChat sharing and music-service wiring. The WeChat and QQ logins authorize through ShareSDK and
 * report each outcome as an EventBus event with type code 10004. That event carries a Message
 * whose what field names the outcome and, on success, whose obj holds the parsed user info. The
 * SMS methods register a one-shot EventHandler before calling SMSSDK, and SMSDestroy clears any
 * handlers still registered. Login and code-submission outcomes reach callers only as events on
 * the default EventBus; sendCode only shows toasts.
 */
package com.belsatra.futuremail;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.threelibrary.model.QQInfo;
import com.example.threelibrary.model.WeInfo;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsatra.baselibrary.BaseMethod;
import com.belsatra.baselibrary.model.ShareInfo;
import com.belsatra.futuremail.service.MusicService;
import com.belsatra.futuremail.util.Static;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/**
 * Description : 方法实现接口，需要复写其中的基础方法
 *
 */
public class Method implements BaseMethod {

    /***********************************************
     * Description：微信登陆执行方法
     **********************************************/
    @Override
    public void weLogin() {
        // Runs on the calling thread, unlike qqLogin, which does the same steps on a new thread.
        Platform platform = ShareSDK.getPlatform("Wechat");

        // A still-valid authorization is removed first, so each login goes through authorization
        // again instead of reusing the stored account.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.SSOSetting(false);
        // Every callback posts one event with type code 10004, where what is -1 for error, 1 for
        // success and 0 for cancel.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Message msg = new Message();
                msg.what = -1;
                EventBus.getDefault().post(new EventUtil().setTypeCode(10004).setData(msg));
                // The toast is handed to x.task().post instead of being shown directly from the
                // SDK callback.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        TrStatic.showToast("微信登录失败");
                    }
                });

                Logger.d("失败了");
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The stored account data is exported as a JSON string that Gson maps onto WeInfo;
                // fields absent from the JSON keep their defaults.
                String userID = platform.getDb().exportData();//其实获取用户信息，但不包含性别信息，难以区分
                WeInfo weInfo = new Gson().fromJson(userID, (new TypeToken<WeInfo>() {
                }.getType()));
                String expires = platform.getDb().exportData();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = weInfo;
                // Only the success event carries a user object in msg.obj; the error and cancel
                // messages leave obj null.
                EventBus.getDefault().post(new EventUtil().setTypeCode(10004).setData(msg));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Logger.d("取消");
                Message msg = new Message();
                msg.what = 0;
                EventBus.getDefault().post(new EventUtil().setTypeCode(10004).setData(msg));
            }
        });
        // Starts authorization and the user-info request; results arrive only through the
        // listener, which is why it is set before this call.
        platform.showUser(null);
    }

    /***********************************************
     * Description：Qq登陆执行方法
     **********************************************/
    @Override

    public void qqLogin() {
        //QQ登陆
        new Thread() {
            public void run() {
                // Same flow as weLogin, but run on a new thread each call, so qqLogin returns
                // before any result exists.
                Platform platform = ShareSDK.getPlatform("QQ");
                if (platform.isAuthValid()) {
                    platform.removeAccount(true);
                }
                platform.SSOSetting(false);
                platform.setPlatformActionListener(new PlatformActionListener() {//由于做了双重使用，故不提示用户
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                        Message msg = new Message();
                        // QQ uses -2 for error and 2 for success, so a 10004 subscriber can tell
                        // which platform answered; cancel is 0 for both platforms, so cancels
                        // cannot be told apart.
                        msg.what = -2;
                        EventBus.getDefault().post(new EventUtil().setTypeCode(10004).setData(msg));
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                        // As in weLogin, the exported account JSON is parsed, here into QQInfo,
                        // and sent as msg.obj.
                        String userID = platform.getDb().exportData();//这个方法可以执行成功，就能获得性别信息
                        QQInfo qqInfo = new Gson().fromJson(userID, (new TypeToken<QQInfo>() {
                        }.getType()));

                        String expires = platform.getDb().exportData();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = qqInfo;
                        EventBus.getDefault().post(new EventUtil().setTypeCode(10004).setData(msg));
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Logger.d("取消");
                        Message msg = new Message();
                        msg.what = 0;
                        EventBus.getDefault().post(new EventUtil().setTypeCode(10004).setData(msg));
                    }
                });

                platform.showUser(null);
            }

        }.start();

    }

    /***********************************************
     * Description：初始化方法
     **********************************************/

    @Override
    public void init(Context context) {

    }

    /***********************************************
     * Description：短信服务销毁
     **********************************************/
    @Override
    public void SMSDestroy() {
        // Removes every SMSSDK handler, including any one-shot handler from submitCode or sendCode
        // that has not yet seen its result.
        SMSSDK.unregisterAllEventHandler();
    }

    /***********************************************
     * Description：短信服务提交手机号码使用的方法
     **********************************************/
    @Override
    public void submitCode(String country, String phone, String code, final Integer type) {

        // The handler removes itself after its first verification result, so each call gets one
        // answer.
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Registered handlers see events of other types too; those are ignored, and the
                // handler stays registered until its own result arrives.
                if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    return;
                }

                // On success the event uses the caller's type as its code and the phone string as
                // data. On failure only a toast is shown and no event is posted, so subscribers
                // hear of successes only.
                if (result == -1) {//-1 表示成功
                    //验证成功
                    EventBus.getDefault().post(new EventUtil().setTypeCode(type).setData(phone));
                } else {
                    TrStatic.showToast("验证码不正确");
                }
                SMSSDK.unregisterEventHandler(this);
            }
        };

        // Registering before submitting means the handler is already listening when the result
        // comes back.
        SMSSDK.registerEventHandler(eventHandler); //注册短信回调
        SMSSDK.submitVerificationCode(country, phone, code);
    }

    /***********************************************
     * Description：短信服务发送短信验证码方式
     **********************************************/
    @Override
    public void sendCode(String country, String phone) {
        // Same single-shot pattern as submitCode: its first send result unregisters this handler.
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    return;
                }
                if (result == -1) {//-1 表示成功
                    // Both outcomes only show debug toasts through x.task().post; no EventBus
                    // event is posted for sending a code.
                    x.task().post(new Runnable() {
                        public void run() {
                            TrStatic.showDebugToast("短信发送成功");
                        }
                    });
                } else {
                    x.task().post(new Runnable() {
                        public void run() {
                            TrStatic.showDebugToast("获得验证码失败");
                        }
                    });

                }
                SMSSDK.unregisterEventHandler(this);
            }

        };
        SMSSDK.registerEventHandler(eventHandler); //注册短信回调
        // Same register-then-request order as submitCode.
        SMSSDK.getVerificationCode(country, phone);    //发送验证码
    }

    @Override
    public void eat() {
        // Only writes a fixed debug log line.
        Logger.d("大王叫我来巡山!");
    }


    /***********************************************
     * Description:微信分享
     *************************/
    @Override
    public void weixinShare(ShareInfo shareInfo) {
        // Delegates sharing entirely to Static.weixinShare.
        Static.weixinShare(shareInfo);
    }


    /***********************************************
     * Description：音乐服务的intent,需要复写
     **********************************************/
    @Override
    public Intent getMusicServiceIntent(Context context) {
        // Same explicit MusicService intent as in MActivity, built from the given context.
        return new Intent(context, MusicService.class);
    }

    /***********************************************
     * Description：音乐服务的返回类型,需要复写
     **********************************************/
    @Override
    public Service getMusicService(IBinder iBinder) {
        // The binder must be a BaseMusicService.MusicBinder, or the cast throws ClassCastException.
        return ((BaseMusicService.MusicBinder) iBinder).getService();
    }

    /***********************************************
     * Description：离线下载服务的intent,需要复写
     **********************************************/
    @Override
    public Intent getDownAriaServiceIntent(Context context) {
        // Supplies no intent for the offline download service; callers receive null.
        return null;
    }

}
