/*
 * Closes the user's account after the phone number is verified with an SMS code. The send button
 * checks the number, starts a 60-second lockout on itself and asks the core module to send a code.
 * Submitting passes the phone and code to the core module tagged 10003. An incoming event with
 * code 10003 triggers a GET to the cancellation endpoint with that event's data as the phone. If
 * the server accepts, the local session is logged out, event 10009 is posted and the screen closes
 * shortly after.
 */
package com.example.threelibrary.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.PhoneUtils;
import com.example.threelibrary.util.TrStatic;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CancelActivity extends BaseActivity implements View.OnClickListener {
    Button btnSendCode;
    Button btnRegister;
    EditText etTel;
    EditText etCode;


    TextView tvPayCode;
    Map<String, Object> mparams = new HashMap<>();
    String payWay = "WxPay";
    CodeCountDownTimer codeCountDownTimer;
    /**
     * Disables the send button and shows the remaining seconds while running; on finish it puts
     * back the retry label and makes the button clickable again.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnSendCode.setClickable(false);
            // For example, 12800 ms left becomes 12 by integer division and shows "12s".
            btnSendCode.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            btnSendCode.setText("重新获取验证码");
            btnSendCode.setClickable(true);
        }
    }

    /**
     * Validation comes first, so an invalid number neither locks the button nor requests an SMS.
     */
    public void sendCode() {


        if (!PhoneUtils.isMobileNumber(etTel.getText().toString())) {
            TrStatic.showToastOn(this, "请输入正确的手机号");
            return;
        }
        // A 60000 ms span ticking every 1000 ms; each valid send replaces the stored timer with a
        // new one.
        codeCountDownTimer = new CodeCountDownTimer(60000, 1000);
        codeCountDownTimer.start();

        /* 请求后台获取短信验证码接口，传入用户输入的手机号 */
        requestSmsCode("86", etTel.getText().toString());
    }

    public void initViews() {
        btnSendCode = findViewCompat(R.id.btn_djs);
        etTel = findViewCompat(R.id.tel);
        EditText etPwd = findViewCompat(R.id.password);
        etCode = findViewCompat(R.id.code);
        EditText etYaoqingCode = findViewCompat(R.id.yaoqingcode);
        tvPayCode = findViewCompat(R.id.paycode);
        btnRegister = findViewCompat(R.id.registerpost);

        tvPayCode.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void handleEvent(EventMessage msg) {
        // Matches the tag cancelWithCode submits with, and treats the event data's string form as
        // the phone to cancel.
        if (msg.getCode() == 10003) {
            String str = msg.getData().toString();
            cancelAccount(str);
        }
        // The base handler is called for every event, after the cancellation branch.
        super.handleEvent(msg);
    }

    public void goToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Rejects only blank, trimmed fields; the raw text, spaces included, is what cancelWithCode
     * receives.
     */
    public void submitCancel() {
        if ("".equals(etTel.getText().toString().trim())) {
            TrStatic.showToastOn(this, "请输入手机号");
            return;
        }

        if ("".equals(etCode.getText().toString().trim())) {
            TrStatic.showToastOn(this, "请输入验证码");
            return;
        }

        /* 输入参数校验无误后，请求后台验证短信验证码接口，传入用户输入的手机号、和短信验证码 */

        cancelWithCode("86", etTel.getText().toString(), etCode.getText().toString());
    }

    /**
     * 请求后台获取短信验证码接口，必须传入country_code及tel两个参数
     *
     * @param country_code 国家或地区代码
     * @param phone        手机号码
     */
    public void requestSmsCode(String country_code, String phone) {
        TrStatic.getCoreModule().sendVerificationCode(country_code, phone);
    }

    /**
     * 请求后台验证短信验证码接口，必须传入country_code, tel, code三个参数
     *
     * @param country_code 国家或地区代码
     * @param phone        手机号码
     * @param code         短信验证码
     */
    public void cancelWithCode(String country_code, String phone, String code) {
        // Tag 10003 routes the outcome back to handleEvent's cancellation branch.
        TrStatic.getCoreModule().submitVerificationCode(country_code, phone, code, 10003);
    }

    @Override
    public void onClick(View v) {
        // The pay code view is registered for clicks but its branch is empty.
        if (v.getId() == R.id.paycode) {
        } else if (v.getId() == R.id.login) {
            goToLogin();
        } else if (v.getId() == R.id.btn_djs) {
            sendCode();
        } else if (v.getId() == R.id.registerpost) {
            submitCancel();
        }

    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle_llation);

        // Set before setupActivity so the base setup sees it along with the title.
        this.useEventBus = true;
        this.barTitle = "注销账号";

        setupActivity(this);
        initViews();

        UserInfo userInfo = CacheStore.get(this.context, "userinfo", UserInfo.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrStatic.logVerbose("销毁了");
        // Null until the first valid send creates a timer; cancelling stops ticks from updating
        // the button after the screen is gone.
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
        // Drops the SMS handlers on the core module when this screen is destroyed.
        TrStatic.getCoreModule().unregisterSmsHandlers();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 finishes the screen, what 0 shows an invalid-code toast; both checks run, and
            // the base handler is always called afterwards.
            if (msg.what == 1) {
                finish();//当返回1 时销毁当前界面
            }
            if (msg.what == 0) {
                TrStatic.showToastOn(CancelActivity.this, "验证码有误");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the phone and the device uuid to the server; the outcome is handled asynchronously in
     * the callback.
     */
    public void cancelAccount(String phone){
        // The path here is prefixed with TrStatic.baseUrl.
        RequestParams params = TrStatic.createRequest(TrStatic.baseUrl + "/cancellation");
        params.addQueryStringParameter("tel", phone);
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String results, int code) {
                // Parses every response, with no early return on the callback code.
                ResultBean resultBean = JsonParser.parse(results, UserInfo.class);

                // On type code 1, the local session is cleared, code 10009 is broadcast, and the
                // screen closes 200 ms later on the xUtils task handler. Other type codes show a
                // failure toast.
                if(resultBean.getTypeCode()==1){
                    TrStatic.logout();
                    TrStatic.showToast("注销成功");
                    EventBus.getDefault().post(new EventMessage().setCode(10009));

                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },200);
                } else {
                    TrStatic.showToast("注销失败");
                }


            }

            // Each hashCode call logs a debug marker and then delegates to the default
            // implementation.
            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Logs a marker and dismisses the base activity's loading popup once the request
                // is over.
                TrStatic.logDebug("6");
                loadingPopup.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors are only logged; no message reaches the user and the screen stays open.
                TrStatic.logDebug("3");
            }
        });
    }


}
