/*
 * Resets a forgotten password in two steps: it requests an SMS code, then submits it, and the new
 * password is posted to /reRegister only after event 10006 arrives. sendVerifyCode checks the
 * number, starts a 60-second countdown that locks the send button, and asks the core module for a
 * code with country code "86". submitReset checks that all three fields are filled and submits the
 * code with 10006 as the event code. A typeCode of 1 in the reply leads to LoginActivity; any
 * other value shows the server's message.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.PhoneUtils;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FogetpasswordActivity extends BaseActivity implements View.OnClickListener {


    Button sendCodeButton, submitButton;
    TextView loginLink;
    EditText telEdit, passwordEdit, codeEdit;
    /**
     * Replaced on each code request and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;


    public void sendVerifyCode() {
        String phoneNumber = telEdit.getText().toString();
        // Validation runs before the timer starts, so an invalid number does not lock the button.
        if (!PhoneUtils.isMobileNumber(phoneNumber)) {
            TrStatic.showToastOn(FogetpasswordActivity.this, "请输入正确的手机号");
            return;
        }
        // 60000 ms in total with a 1000 ms tick, so the button counts down about sixty seconds.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        countDownTimer.start();
        requestSmsCode("86", telEdit.getText().toString());

    }

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The button becomes clickable again only when the countdown ends.
            sendCodeButton.setText("重新获取验证码");
            sendCodeButton.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            //防止计时过程中重复点击
            sendCodeButton.setClickable(false);
            // Integer division drops the remainder: 59400 ms left shows "59s".
            sendCodeButton.setText(millisUntilFinished / 1000 + "s");

        }
    }

    public void initViews() {
        ImmersionBar.with(this).statusBarDarkFont(true)
                .statusBarColor(R.color.main)
                .init();
        sendCodeButton=findViewCompat(R.id.btn_djs);
        telEdit=findViewCompat(R.id.tel);
        passwordEdit=findViewCompat(R.id.password);
        codeEdit=findViewCompat(R.id.code);
        loginLink=findViewCompat(R.id.login);
        submitButton=findViewCompat(R.id.submit);
        // The black submit text is applied only outside dark mode; in dark mode the layout's color
        // stays.
        if(!darkMode){
            submitButton.setTextColor(getResources().getColor(R.color.black_text_color));
        }
        sendCodeButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    public void goToLogin() {
        Intent intent = new Intent();
        intent.setClass(FogetpasswordActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void handleEvent(EventMessage msg) {
        // 10006 is the event code handed to submitVerificationCode, so reaching this point is the
        // signal that the code step finished.
        if ((int) msg.getCode() == 10006) {

            resetPassword();

        }
        super.handleEvent(msg);
    }

    public void resetPassword() {
        RequestParams requestParams = TrStatic.createRequest ("/reRegister");
        // The phone goes in the query string and the password in the POST body.
        requestParams.addQueryStringParameter("tel", telEdit.getText().toString());
        requestParams.addBodyParameter("password", passwordEdit.getText().toString());
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                TrStatic.logDebug("1");
                return false;
            }

            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }

            @Override
            public void onSuccess(String s) {

                ResultBean result1 = JsonParser.parse(s, UserInfo.class);
                // typeCode 1 means success; any other value shows getMsg() in a dialog and the
                // screen stays open.
                if (result1.getTypeCode() == 1) {
                    TrStatic.showToast("密码修改成功,去登录");
                    Intent intent = new Intent();
                    intent.setClass(FogetpasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    TrStatic.showMessageDialog(result1.getMsg());
                }
            }



            @Override
            public void onError(Throwable throwable, boolean b) {

                TrStatic.logDebug("3");
                TrStatic.showToast("密码修改失败,请重试");
            }

            @Override
            public void onCancelled(CancelledException e) {
                TrStatic.logDebug("5");
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");

            }
        });
    }

    public void requestSmsCode(String mCountryCode, String mPhone) {
        //请求验证码，mCountryCode表示国家代码，如“86”；mPhone表示手机号码
        TrStatic.getCoreModule().sendVerificationCode(mCountryCode,mPhone);
    }

    public void submitReset() {
        String phone = telEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        // The checks use trimmed text, so a field of only spaces counts as empty.
        if ("".equals(phone)) {
            TrStatic.showToastOn(FogetpasswordActivity.this, "请输入手机号");
            return;
        }
        if ("".equals(password)) {
            TrStatic.showToastOn(FogetpasswordActivity.this, "请输入密码");
            return;
        }
        if ("".equals(code)) {
            TrStatic.showToastOn(FogetpasswordActivity.this, "请输入验证码");
            return;
        }
        // The untrimmed field text is passed on, not the trimmed copies checked above.
        resetPasswordWithCode("86", telEdit.getText().toString(), codeEdit.getText().toString());

    }

    public void resetPasswordWithCode(String mCountryCode, String mPhone, String code) {
        //提交验证码，其中的code表示验证码，如“1357”
        TrStatic.getCoreModule().submitVerificationCode(mCountryCode, mPhone, code, 10006);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id across the three buttons registered in initViews.
        if(v.getId()==R.id.btn_djs){
            sendVerifyCode();
        }else if(v.getId()==R.id.login){
            goToLogin();
        }else if(v.getId()==R.id.submit){
            submitReset();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgetpassword);
        useEventBus=true;
        setupActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
