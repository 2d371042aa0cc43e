/*
 * Lets the user bind or change the phone number on their account, verified by an SMS code. The
 * send button checks the number, starts a 60-second lockout on itself and asks the core module to
 * send a code. Submitting passes the phone and code to the core module with tag 10003. When an
 * event with code 10003 arrives, its data is used as the phone in a GET to /userinfo. On success
 * the returned user is cached, a "myinfoChange" event is posted and the screen closes.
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

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.PhoneUtils;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class BindTelActivity extends BaseActivity implements View.OnClickListener {
    Button btnSendCode;
    Button btnRegister;
    EditText etTel;
    EditText etCode;

    TextView tvPayCode;

    private UserInfo userInfo;
    Map<String, Object> mparams = new HashMap<>();
    String payWay = "WxPay";
    private CodeCountDownTimer codeCountDownTimer;
    /**
     * Locks the send-code button while the timer runs and shows the seconds left; when it ends,
     * the button gets its retry label back and can be clicked again.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnSendCode.setClickable(false);
            // Integer division truncates, so 45300 ms left shows "45s".
            btnSendCode.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            btnSendCode.setText("重新获取验证码");
            btnSendCode.setClickable(true);
        }
    }

    /**
     * A malformed number stops here with a toast, so neither the timer nor the SMS request starts.
     */
    public void sendCode() {


        if (!PhoneUtils.isMobileNumber(etTel.getText().toString())) {
            TrStatic.showToastOn(this, "请输入正确的手机号");
            return;
        }
        // 60000 ms total with a 1000 ms interval gives a 60-second lockout that updates once per
        // second; a new timer is created on each valid send.
        codeCountDownTimer = new CodeCountDownTimer(60000, 1000);
        codeCountDownTimer.start();

        /* 请求后台获取短信验证码接口，传入用户输入的手机号 */
        requestSmsCode("86", etTel.getText().toString());
    }

    /**
     * Sends the verified phone with this device's uuid; the result arrives asynchronously in the
     * callback below.
     */
    public void bindTel(String phone) {
        RequestParams params = TrStatic.createRequest("/userinfo");//修改用户信息
        params.addQueryStringParameter("tel", phone);
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String results, int code) {
                // A callback code of 1 returns before any parsing, so nothing is cached or shown
                // on that path.
                if (code == 1) return;

                ResultBean resultBean = JsonParser.parse(results, UserInfo.class);

                // Only type code 1 counts as success; any other value shows the server's message
                // in a dialog and keeps the screen open.
                if (resultBean.getTypeCode() == 1) {
                    UserInfo info = (UserInfo) resultBean.getData();
                    // This is the same "userinfo" key onCreate reads, so the cached user now
                    // carries the server's updated data.
                    CacheStore.put(AppConfig.context, "userinfo", info);

                    TrStatic.showToastMessage("绑定成功");
                    EventBus.getDefault().post(new EventMessage("myinfoChange"));
                    finish();
                } else {
                    TrStatic.showMessageDialog(resultBean.getMsg());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismisses the loading popup inherited from the base activity once the request is
                // done.
                loadingPopup.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

        });
    }

    /**
     * Registers this activity as the click listener on three views; onClick then dispatches by
     * view id.
     */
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
        // 10003 is the tag that bindTelWithCode passes to submitVerificationCode; the event's
        // data, converted to a string, becomes the phone sent to the server.
        if (msg.getCode() == 10003) {
            String str = msg.getData().toString();
            bindTel(str);
        }
        // Runs after the 10003 branch, so the base class still sees every event, including this
        // one.
        super.handleEvent(msg);
    }

    public void goToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Only checks that the trimmed fields are non-empty; the untrimmed text is what gets
     * submitted.
     */
    public void submitBinding() {
        if ("".equals(etTel.getText().toString().trim())) {
            TrStatic.showToastOn(this, "请输入手机号");
            return;
        }

        if ("".equals(etCode.getText().toString().trim())) {
            TrStatic.showToastOn(this, "请输入验证码");
            return;
        }

        /* 输入参数校验无误后，请求后台验证短信验证码接口，传入用户输入的手机号、和短信验证码 */

        bindTelWithCode("86", etTel.getText().toString(), etCode.getText().toString());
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
    public void bindTelWithCode(String country_code, String phone, String code) {
        // The tag 10003 ties this submission to the branch in handleEvent that performs the
        // binding.
        TrStatic.getCoreModule().submitVerificationCode(country_code, phone, code, 10003);
    }

    @Override
    public void onClick(View v) {

        // A click on the pay code view matches this branch and does nothing.
        if (v.getId() == R.id.paycode) {

        } else if (v.getId() == R.id.login) {
            goToLogin();
        } else if (v.getId() == R.id.btn_djs) {
            sendCode();
        } else if (v.getId() == R.id.registerpost) {
            submitBinding();
        }

    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_bind);

        this.barTitle = "修改绑定的手机号";
        // May be null when no user is cached; the default title then stays.
        this.userInfo = CacheStore.get(this.context, "userinfo", UserInfo.class);

        if (this.userInfo != null) {
            // An empty cached number or exactly "****" counts as no number bound, so the title
            // switches to the plain bind wording.
            if (StringUtils2.isEmpty(this.userInfo.getTel()) || this.userInfo.getTel().equals("****")) {

                this.barTitle = "绑定手机号";
            }
        }

        // barTitle is already final here, since setupActivity runs after the title choice above.
        setupActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrStatic.logVerbose("销毁了");
        // The timer exists only after a valid send, hence the null check; cancelling stops further
        // ticks from touching the button after destruction.
        if (codeCountDownTimer != null) codeCountDownTimer.cancel();
        TrStatic.getCoreModule().unregisterSmsHandlers();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 closes the screen and what 0 shows an invalid-code toast; other values only
            // reach the base handler.
            if (msg.what == 1) {
                finish();//当返回1 时销毁当前界面
            }
            if (msg.what == 0) {
                TrStatic.showToastOn(BindTelActivity.this, "验证码有误");
            }


            super.handleMessage(msg);
        }
    };

}
