/*
 * Implements AppBridge for the app: it supplies intents for the download and music services,
 * unwraps the music binder and runs the SMSSDK verification-code flows. Each SMS request registers
 * a one-shot EventHandler and then issues the call. The handler reacts only to its own event type
 * and reports the outcome through a toast, a dialog or an EventBus message. It then unregisters
 * itself. unregisterSmsHandlers drops every registered handler at once, including any still
 * waiting for a result.
 */
package app.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.service.DownAriaService;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.TrStatic;
import com.belsatra.futuremail.HomeActivity;
import com.belsatra.futuremail.service.MusicService;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

import bridge.AppBridge;

/**
 * 短信验证码与音乐服务的桥接实现
 */
public class SmsVerificationHelper implements AppBridge {
    @Override
    public Intent createIntent(Context context) {
        // The download service that BaseActivity.startDownload starts.
        return new Intent(context, DownAriaService.class);
    }

    @Override
    public boolean isHomeActive() {
        return HomeActivity.isActive;
    }

    @Override
    public void sendVerificationCode(String country, String phone) {
        // The handler is registered before the request, so the result callback has a listener.
        // Once its send result arrives, it removes itself.
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Other SMSSDK events return early and leave this handler registered.
                if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    return;
                }

                // SMSSDK reports success here as -1. Any other value is shown in the failure toast
                // and logged, so the code can be read off the screen.
                if (result == -1) {
                    // 处理操作结果
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.showToast("短信发送成功");
                        }
                    });

                } else {
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.showToast("获得验证码失败" + "_" + result);
                            Log.d("errrrrrrr--->resultCOde", result + "");
                        }
                    });
                }
                // Unregistering on each result keeps handlers from piling up when the user asks
                // for a code several times.
                SMSSDK.unregisterEventHandler(this);
            }
        });
        SMSSDK.getVerificationCode(country, phone);
    }

    @Override
    public Intent getMusicServiceIntent(Context context) {
        return new Intent(context, MusicService.class);
    }

    @Override
    public Service getService(IBinder binder) {
        // Any IBinder other than a MusicBinder makes this cast throw ClassCastException.
        return ((BaseMusicService.MusicBinder) binder).getService();
    }

    @Override
    public void unregisterSmsHandlers() {
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void submitVerificationCode(final String country, final String phone, final String code, final Integer type) {
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Every answer to the submit ends this handler: -1 goes on, any other says so.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (result == -1) {
                        // Success is not shown here. An EventMessage carrying the caller's type
                        // and the phone goes to the default EventBus, and its subscribers continue
                        // the flow.
                        EventBus.getDefault().post(new EventMessage().setType(type).setPhone(phone));

                    } else {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                TrStatic.showMessageDialog("验证码不正确");
                            }
                        });
                    }
                    // Because unregistering sits inside the event check, unrelated events leave
                    // the handler in place until the submit result arrives.
                    SMSSDK.unregisterEventHandler(this);

                }
            }
        });
        // The handler is registered before the submit, so the result has a listener waiting.
        SMSSDK.submitVerificationCode(country, phone, code);

    }
}
