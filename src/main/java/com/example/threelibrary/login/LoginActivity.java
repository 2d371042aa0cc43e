/*
 * Phone-and-password login screen. onCreate binds the fields and builds an agreement line whose
 * two bracketed titles open the user agreement and the privacy policy in a web view. login refuses
 * to run until the agreement box is checked, then posts the credentials to /tellogin. On success
 * it caches the returned user under "userinfo", posts event code 10004 and closes. The submit
 * button and an incoming event with code 10005 both start login; forget and register open their
 * screens and close this one.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.ChannelCodec;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must be checked before login sends anything.
     */
    public CheckBox agreeCheckBox;
    EditText telEdit, passwordEdit;
    Button submitButton;

    /**
     * The spans use character offsets into the fixed string. Range 8 to 14 covers 《用户协议》
     * (positions 8–13) and 19 to 25 covers 《隐私政策》 (positions 19–24), so editing the text means
     * recomputing both ranges. Each range gets blue color, an 18 dip size and its own click
     * handler.
     */
    public void initAgreementText() {
        TextView txtName = findTextView(R.id.txtName);
        SpannableString sp = new SpannableString("已阅读并同意  《用户协议》  和  《隐私政策》");
        //设置字体前景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        sp.setSpan(foregroundColorSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        sp.setSpan(blueSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //设置字体大小
        AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(18, true);
        sp.setSpan(textSize, 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan largeSize = new AbsoluteSizeSpan(18, true);
        sp.setSpan(largeSize, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the underline that ClickableSpan draws by default.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String ext="";
                // && binds tighter than ||, so "/jgqq" is appended whenever the channel is vivo,
                // whatever the sourceType. It is also appended when the channel is xiaomi and
                // sourceType is 1, 3 or 7.
                if((TrStatic.sourceType.equals("1")||TrStatic.sourceType.equals("3")||TrStatic.sourceType.equals("7"))&&"xiaomi".equals(TrStatic.getChannel())||
                        "vivo".equals(TrStatic.getChannel())) {
                    ext="/jgqq";
                }
                // The URL is apiUrl + "/per/" + appId passed through ChannelCodec.encode + the
                // optional suffix. The privacy handler below differs only in "/pri/" and its
                // title.
                bundle.putString("webUrl", TrStatic.apiUrl+"/per/"+ ChannelCodec.encode(TrStatic.appId)+ext);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        sp.setSpan(clickableSpan, 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                //去除点击后的下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String ext="";
                if((TrStatic.sourceType.equals("1")||TrStatic.sourceType.equals("3")||TrStatic.sourceType.equals("7"))&&"xiaomi".equals(TrStatic.getChannel())||
                        "vivo".equals(TrStatic.getChannel())) {
                    ext="/jgqq";
                }
                bundle.putString("webUrl", TrStatic.apiUrl+"/pri/"+ ChannelCodec.encode(TrStatic.appId)+ext);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        sp.setSpan(clickableSpan2, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txtName.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
        //开始响应点击事件
        txtName.setMovementMethod(LinkMovementMethod.getInstance());
        txtName.setText(sp);
    }

    /**
     * In light mode the submit text is set to black_text_color; in dark mode the color from the
     * layout is kept.
     */
    public void initViews() {
        ImmersionBar.with(this).statusBarDarkFont(true)
                .statusBarColor(R.color.main).init();
        telEdit = findView(R.id.tel);
        passwordEdit = findView(R.id.password);
        submitButton = findView(R.id.submit);
        if (!darkMode) {
            submitButton.setTextColor(getResources().getColor(R.color.black_text_color));
        }
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        useEventBus = true;
        super.setupActivity(this);
        initViews();
        // The checkbox is bound here, before any login call reads it.
        agreeCheckBox = findViewById(R.id.checkBox);
        initAgreementText();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("登录");
    }

    /**
     * finish() removes the login screen, so backing out of the password-reset screen does not
     * return here.
     */
    public void forget(View view) {
        Intent intent = new Intent();
        intent.setClass(this, FogetpasswordActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * tel and app go in the query string, while password goes in the POST body. The popup shown
     * here is dismissed in onFinished after any outcome.
     */
    public void login() {
        if (!agreeCheckBox.isChecked()) {
            TrStatic.showToast("请先勾选同意后再进行登录");
            return;
        }
        loadingPopup.show();
        RequestParams params = TrStatic.createRequest("/tellogin");
        params.addQueryStringParameter("tel", telEdit.getText().toString());
        params.addBodyParameter("password", passwordEdit.getText().toString());
        params.addQueryStringParameter("app", TrStatic.sourceType);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean<UserInfo> responseBean = JsonParser.parseResult(result, UserInfo.class);
                // The user is cached under "userinfo", the key InfoActivity reads, before event
                // 10004 is posted and the screen closes.
                if (responseBean.getTypeCode() == 1) {
                    UserInfo userInfo = responseBean.getData();
                    CacheStore.putObject(activity,"userinfo",userInfo);
                    TrStatic.showToastOn(activity, "登录成功");
                    postEvent(10004);
                    finish();
                } else {
                    TrStatic.showMessageDialog(responseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or request errors show a dialog; server-side rejections go through the
                // typeCode branch above instead.
                TrStatic.showMessageDialog("登录失败");
                TrStatic.logDebug("3");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                TrStatic.logDebug("5");
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");
                loadingPopup.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                TrStatic.logDebug("1");
                return false;
            }

            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }
        });
    }

    @Override
    public void handleEvent(EventMessage event) {
        // Code 10005 re-runs login with the current field values; the agreement check still
        // applies.
        if (event.getCode() == 10005) {
            login();
        }
        super.handleEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            login();
        }
    }

    /**
     * Like forget, this closes the login screen after starting registration, so it is not left on
     * the back stack.
     */
    public void register(View view) {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }
}
