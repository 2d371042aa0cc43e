/*
 * Runs phone-number registration: the user ticks the agreement box, enters a phone number, and
 * requests an SMS code. Requesting a code locks the send button behind a 60-second countdown and
 * hands sending to the core module. Submitting passes the phone and code back to the core module
 * with event code 10005. When that event returns through handleEvent, the phone, password and
 * invite code are posted to /userinfo, the returned user is cached, and a nickname dialog follows
 * whose confirm request also closes the screen. Every step reads the same EditText fields, and
 * onDestroy cancels the timer and unregisters the SMS handlers.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.JustWebViewActivity;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ChannelCodec;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.PhoneUtils;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the single click listener for the send-code, register, login and pay-code views wired in
 * initViews.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also serves as the countdown display: CodeCountDownTimer rewrites its text and clickability
     * every second.
     */
    Button sendCodeButton;
    EditText phoneEditText;
    EditText passwordEditText;
    EditText verifyCodeEditText;
    EditText inviteCodeEditText;
    TextView payCodeTextView;
    TextView loginTextView;
    Button registerButton;
    /**
     * Filled from the dialog's text field only when the user confirms a nickname.
     */
    String nickname;
    //用户协议控件
    public CheckBox agreeCheckBox;
    /**
     * Kept as a field because the dialog's own click listener and the request callback must
     * dismiss it after creation.
     */
    public DialogPlus nicknameDialog;
    String payChannel;
    /**
     * Null until the first code request; onDestroy checks for null before cancelling it.
     */
    CodeCountDownTimer codeCountDownTimer;

    public RegisterActivity() {
        new HashMap<>();
        payChannel = "WxPay";
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    finish();
                }
                if (msg.what == 0) {
                    TrStatic.showMessageDialog("验证码有误");
                }
                super.handleMessage(msg);
            }
        };
    }

    //提交注册
    public void submitRegister() {
        // Checks run in a fixed order (agreement, phone, password, code), and the first failure
        // shows a toast and stops, so only one message appears per tap.
        if (!agreeCheckBox.isChecked()) {
            TrStatic.showToast("请先勾选同意后再进行注册");
            return;
        }
        // Trimmed for the emptiness check, so a whitespace-only entry counts as missing, but the
        // untrimmed text is what gets submitted.
        if ("".equals(phoneEditText.getText().toString().trim())) {
            TrStatic.showToastOn(RegisterActivity.this, "请输入手机号");
            return;
        }
        if ("".equals(passwordEditText.getText().toString().trim())) {
            TrStatic.showToastOn(RegisterActivity.this, "请输入密码");
            return;
        }
        if ("".equals(verifyCodeEditText.getText().toString().trim())) {
            TrStatic.showToastOn(RegisterActivity.this, "请输入验证码");
            return;
        }

        // Only the phone and code go out here with country code 86. Password and invite code are
        // sent later by loginAfterRegister, after event 10005 reports a verified code.
        registerAccount("86", phoneEditText.getText().toString(), verifyCodeEditText.getText().toString());
    }

    //用户协议
    public void initAgreementText() {
        TextView txtName = findTextView(R.id.txtName);

        // Span offsets follow this text: the six characters before the first bracket fill indices
        // 0–5, the first bracketed title fills 6–11 (end 12), the joining character sits at 12,
        // and the second title fills 13–18 (end 19, the full length).
        SpannableString spannedString = new SpannableString("已阅读并同意《用户协议》和《隐私政策》");
        spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes the 18 a dip size, so the link text scales with screen density like
        // other layout dimensions.
        spannedString.setSpan(new AbsoluteSizeSpan(18, true), 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannedString.setSpan(new AbsoluteSizeSpan(18, true), 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Opens the in-app web view on a URL built from the API host, the /per/ path and
                // the encoded app id, plus an optional suffix.
                Intent intent = new Intent(activity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String jg_qq = "";
                // Since && binds tighter than ||, this reads as (sourceType is 1, 3 or 7 and
                // channel is xiaomi) or channel is vivo. A vivo build therefore always gets the
                // "/jgqq" suffix, whatever its sourceType.
                if ((TrStatic.sourceType.equals("1") || TrStatic.sourceType.equals("3") || TrStatic.sourceType.equals("7"))
                        && "xiaomi".equals(TrStatic.getChannel()) || "vivo".equals(TrStatic.getChannel())) {
                    jg_qq = "/jgqq";
                }
                bundle.putString("webUrl", TrStatic.apiUrl + "/per/" + ChannelCodec.encode(TrStatic.appId) + jg_qq);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline so the titles show only the blue colour and
                // larger size.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same flow as the first link, but with the /pri/ path and a different title.
                Intent intent = new Intent(activity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String jg_qq = "";
                if ((TrStatic.sourceType.equals("1") || TrStatic.sourceType.equals("3") || TrStatic.sourceType.equals("7"))
                        && "xiaomi".equals(TrStatic.getChannel()) || "vivo".equals(TrStatic.getChannel())) {
                    jg_qq = "/jgqq";
                }
                bundle.putString("webUrl", TrStatic.apiUrl + "/pri/" + ChannelCodec.encode(TrStatic.appId) + jg_qq);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(clickableSpan1, 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannedString.setSpan(clickableSpan2, 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The transparent highlight stops a coloured flash on tap, and LinkMovementMethod is what
        // routes touches to the ClickableSpans; without it the links would not respond.
        txtName.setHighlightColor(Color.TRANSPARENT);
        txtName.setMovementMethod(LinkMovementMethod.getInstance());
        txtName.setText(spannedString);

    }

    @Override
    public void handleEvent(EventMessage msg) {
        // 10005 is the event code registerAccount hands to submitVerificationCode, so this branch
        // runs only after that verification reports back.
        if (msg.getCode() == 10005) {
            //注册成功回调，然后登录
            loginAfterRegister();
        }
        // Always forwarded, so the base class still sees every event, including 10005.
        super.handleEvent(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        useEventBus=true;
        setupActivity(this);
        initViews();
        // Must be assigned before any tap reaches submitRegister or requestCode, because both read
        // it without a null check.
        agreeCheckBox = findViewById(R.id.checkBox);
        initAgreementText();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("注册");
    }

    public void initViews() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true) //状态导航栏字体深色
                .statusBarColor(R.color.main)     //顶部导航栏背景颜色
                .init();
        sendCodeButton = findViewCompat(R.id.btn_djs);
        phoneEditText = findViewCompat(R.id.tel);
        passwordEditText = findViewCompat(R.id.password);
        verifyCodeEditText = findViewCompat(R.id.code);
        inviteCodeEditText = findViewCompat(R.id.yaoqingcode);
        payCodeTextView = findViewCompat(R.id.paycode);
        loginTextView = findViewCompat(R.id.login);
        // For sourceType "6" the link to the login screen is hidden.
        if (TrStatic.sourceType.equals("6")) {
            loginTextView.setVisibility(View.GONE);
        }
        registerButton = findViewCompat(R.id.registerpost);
        // In light mode the register button text is forced to the dark colour; in dark mode the
        // layout's colour stays.
        if (!darkMode) {
            registerButton.setTextColor(getResources().getColor(R.color.black_text_color));
        }
        payCodeTextView.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }


    public void showNicknameDialog() {
        // Built as non-cancelable, so only the close and confirm buttons can leave it. Both paths
        // can end the whole activity.
        nicknameDialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.login_add_nickname))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // Closing skips naming entirely: the dialog is dismissed and the screen
                        // finished, leaving the account registered without a nickname.
                        if (view.getId() == R.id.dialog_close) {
                            nicknameDialog.dismiss();
                            finish();
                            return;
                        }
                        if (view.getId() != R.id.dialog_close && view.getId() == R.id.dialog_sure) {
                            EditText characterEditText = findViewById(R.id.characterEditText);
                            nickname = characterEditText.getText() + "";
                            // A blank or whitespace-only nickname keeps the dialog open with a
                            // prompt and sends nothing.
                            if (nickname.trim().length() == 0) {
                                TrStatic.showToastOn(RegisterActivity.this, "请输入昵称");
                                return;
                            }
                            // Sends the nickname as a query parameter in a GET to the base URL's
                            // /userinfo path, with the loading popup shown until onFinished.
                            RequestParams loginParams = TrStatic.createRequest(TrStatic.baseUrl + "/userinfo");
                            loginParams.addQueryStringParameter("nickname", nickname);
                            loadingPopup.show();
                            x.http().get(loginParams, new Callback.CacheCallback<String>() {
                                @Override
                                public boolean onCache(String result) {
                                    return false;
                                }

                                @Override
                                public void onSuccess(String result) {
                                    ResultBean resultBean = JsonUtil.fromJson(result, UserInfo.class);
                                    // A typeCode of 1 means success and replaces the cached
                                    // "userinfo" entry. Either way the dialog then closes and the
                                    // activity finishes, so a server-side rejection cannot be
                                    // retried here.
                                    if (resultBean.getTypeCode() == 1) {
                                        UserInfo userinfo = (UserInfo) resultBean.getData();
                                        CacheStore.save(activity, "userinfo", userinfo);
                                        TrStatic.showToastOn(RegisterActivity.this, "起名成功");
                                    } else {
                                        TrStatic.showToastOn(RegisterActivity.this, resultBean.getMsg());
                                    }
                                    nicknameDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    TrStatic.logDebug("3");
                                    TrStatic.showToastOn(RegisterActivity.this, "网络异常，请稍后重试");
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                    TrStatic.logDebug("5");
                                }

                                @Override
                                public int hashCode() {
                                    TrStatic.logDebug("4");
                                    return super.hashCode();
                                }

                                @Override
                                public void onFinished() {
                                    TrStatic.logDebug("6");
                                    loadingPopup.dismiss();
                                }
                            });
                        }
                    }
                })
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.login_radius)
                .setGravity(Gravity.CENTER)
                .setExpanded(false)
                .create();
        nicknameDialog.show();
    }

    /**
     * Both the agreement and the number format are checked before anything starts, so an invalid
     * number never locks the button.
     */
    public void requestCode() {
        if (!agreeCheckBox.isChecked()) {
            TrStatic.showToast("请先勾选同意后再进行获取验证码");
            return;
        }
        if (!PhoneUtils.isMobileNumber(phoneEditText.getText().toString())) {
            TrStatic.showToastOn(this, "请输入正确的手机号");
            return;
        }
        // Starts the countdown before the send call, so the button is locked for 60 seconds
        // whether or not sending succeeds.
        codeCountDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        codeCountDownTimer.start();
        sendSmsCode("86", phoneEditText.getText().toString());
    }

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新获取验证码");
            sendCodeButton.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is cleared on every tick and restored only in onFinish, so repeat taps
            // cannot start overlapping timers during the countdown.
            sendCodeButton.setClickable(false);
            // Integer division truncates, e.g. 42,700 ms left shows "42s".
            sendCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }

    public void goToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        // Finishing here removes the registration screen, so Back from login does not return to
        // it.
        finish();
    }

    /**
     * The first argument is the country code (callers pass "86"), not the SMS code.
     */
    public void sendSmsCode(String code, String tel) {
        TrStatic.getCoreModule().sendVerificationCode(code, tel);
    }

    //注册后登录
    public void loginAfterRegister() {
        // Unlike the nickname request, this path is used without prefixing TrStatic.baseUrl.
        RequestParams params = TrStatic.createRequest("/userinfo");
        params.addQueryStringParameter("tel", phoneEditText.getText().toString());
        // The password goes in the request body, while the phone and invite code travel in the
        // query string.
        params.addBodyParameter("password", passwordEditText.getText().toString());
        params.addQueryStringParameter("yaoqingcode", inviteCodeEditText.getText().toString());
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                TrStatic.logDebug("1");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean resultBean = JsonUtil.fromJson(result, UserInfo.class);
                // A successful response caches the user and opens the nickname dialog. Any other
                // typeCode shows the server message and leaves the screen open.
                if (resultBean.getTypeCode() == 1) {
                    UserInfo userinfo = (UserInfo) resultBean.getData();
                    CacheStore.save(activity, "userinfo", userinfo);
                    TrStatic.showToastOn(RegisterActivity.this, "注册成功");
                    showNicknameDialog();
                } else {
                    TrStatic.showToastOn(RegisterActivity.this, resultBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.logDebug("3");
                TrStatic.showToastOn(RegisterActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                TrStatic.logDebug("5");
            }

            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");
                loadingPopup.dismiss();
            }
        });
    }

    /**
     * code is the country code and code2 the SMS code the user typed. 10005 is the event code that
     * comes back to handleEvent when verification completes.
     */
    public void registerAccount(String code, String tel, String code2) {
        //注册
        TrStatic.logVerbose("错误了1");
        TrStatic.getCoreModule().submitVerificationCode(code, tel, code2, 10005);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrStatic.logVerbose("销毁了");
        // Cancelling stops onTick and onFinish from touching the send button after the activity is
        // gone.
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
        TrStatic.getCoreModule().unregisterSmsHandlers();
    }

    @Override
    public void onClick(View v) {
        // A tap on the pay-code view matches no branch and does nothing.
        if (v.getId() != R.id.paycode) {
            if (v.getId() == R.id.login) {
                goToLogin();
            } else if (v.getId() == R.id.btn_djs) {
                requestCode();
            } else if (v.getId() == R.id.registerpost) {
                submitRegister();
            }
        }
    }
}
