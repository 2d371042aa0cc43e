/*
 * Offers the login choices: phone login, QQ and WEIXIN login through UMShareAPI, a close button,
 * and an agreement line with two tappable links. Each third-party button first requires the
 * agreement checkbox and an installed client, then clears any earlier authorization and fetches
 * the platform profile. The returned map is copied into a QQInfo or WeInfo, and loginWithQq or
 * loginWithWeixin sends it to the /userinfo endpoint. On success the returned UserInfo is cached
 * under "userinfo", event 10004 is posted, and the screen finishes 200 ms later if it is still
 * alive.
 */
package com.example.threelibrary.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.JustWebViewActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.QQInfo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.WeInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.ChannelCodec;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import statusbar.StatusBarHelper;

public class ChooseLoginActivity extends BaseActivity {



    /**
     * The tel, QQ and WEIXIN layouts are bound at the start of onCreate; closeLayout is bound only
     * after the third-party listeners are attached.
     */
    LinearLayout closeLayout, telLoginLayout, qqLoginLayout, weixinLoginLayout;

    /**
     * Set only when messageHandler receives a profile; the button click paths build local
     * QQInfo/WeInfo objects and do not touch these fields.
     */
    QQInfo qqInfo;
    WeInfo weInfo;

    /**
     * Gate for both third-party logins: while unchecked, their click handlers return after a toast
     * and start no authorization.
     */
    public CheckBox agreeCheckBox;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so every message dismisses the loading popup, including any
            // what value not listed below.
            loadingPopup.dismiss();
            switch (msg.what) {
                // Negative codes only report a failure: -2 for the QQ client, -1 for the WEIXIN
                // client.
                case -2: {
                    TrStatic.showToastOn(activity, "检查网络与是否安装QQ客户端");
                    break;
                }
                case -1: {
                    TrStatic.showToastOn(activity, "检查网络与是否安装微信客户端");
                    break;
                }
                case 1: {
                    // For what 1 and 2, obj must hold a WeInfo or QQInfo respectively, or the cast
                    // throws ClassCastException.
                    weInfo = (WeInfo) msg.obj;
                    loginWithWeixin(weInfo);
                    break;
                }
                case 2: {
                    qqInfo = (QQInfo) msg.obj;
                    loginWithQq(qqInfo);
                    break;
                }
            }
        }
    };

    /**
     * Builds the agreement line in txtName as one SpannableString, with colored, enlarged and
     * clickable ranges over the two bracketed titles.
     */
    public void setupAgreementText() {
        TextView tvCache = findTextView(R.id.txtName);
        // Span offsets count characters of this exact literal: the first bracketed title occupies
        // indices 8 to 13 and the second 19 to 24, so the end-exclusive ranges 8–14 and 19–25
        // cover them. Changing the text means recomputing all six setSpan ranges.
        SpannableString spannableString = new SpannableString("已阅读并同意  《用户协议》  和  《隐私政策》");
        ForegroundColorSpan what = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        spannableString.setSpan(what, 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(blueSpan, 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Passing true as the second argument makes the size 18 density-independent pixels rather
        // than raw pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Tapping the first title opens JustWebViewActivity with a "webUrl" and a "title" extra.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(ChooseLoginActivity.this.activity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String suffix = "";
                // "/jgqq" is appended when sourceType is "1", "3" or "7" and the channel matches
                // the first value, or for the second channel value regardless of sourceType.
                // Example: sourceType "2" with the first channel gives an empty suffix.
                if ((TrStatic.sourceType.equals("1") || TrStatic.sourceType.equals("3") || TrStatic.sourceType.equals("7")) && "xiaomi".equals(TrStatic.getChannel())) {
                    suffix = "/jgqq";
                }
                if ("vivo".equals(TrStatic.getChannel())) {
                    suffix = "/jgqq";
                }
                // URL is apiUrl + "/per/" + the encoded appId + the optional suffix.
                bundle.putString("webUrl", TrStatic.apiUrl + "/per/" + ChannelCodec.encode(TrStatic.appId) + suffix);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Drops the default link underline; the color comes from the ForegroundColorSpan
                // set earlier.
                ds.setUnderlineText(false);
            }
        };
        // Same as the first link, but it builds the URL with "/pri/" and a different title.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(ChooseLoginActivity.this.activity, JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                String suffix = "";
                if ((TrStatic.sourceType.equals("1") || TrStatic.sourceType.equals("3") || TrStatic.sourceType.equals("7")) && "xiaomi".equals(TrStatic.getChannel())) {
                    suffix = "/jgqq";
                }
                if ("vivo".equals(TrStatic.getChannel())) {
                    suffix = "/jgqq";
                }
                bundle.putString("webUrl",TrStatic.apiUrl + "/pri/" + ChannelCodec.encode(TrStatic.appId) + suffix);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The clickable ranges match the color and size ranges, so the whole visible title is the
        // tap target.
        spannableString.setSpan(clickableSpan, 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpan1, 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes touches to ClickableSpan.onClick; the transparent
        // highlight hides the press background on the link.
        tvCache.setHighlightColor(Color.TRANSPARENT);
        tvCache.setMovementMethod(LinkMovementMethod.getInstance());
        tvCache.setText(spannableString);
    }

    /**
     * Sends the QQ profile as query parameters of a GET to /userinfo and caches whatever user
     * object the reply carries.
     */
    public void loginWithQq(QQInfo qqInfo) {
        RequestParams requestParams = TrStatic.createRequest ("/userinfo");
        // The QQ user ID is sent under the "unionID" parameter.
        requestParams.addQueryStringParameter("unionID", qqInfo.getUserID());
        // Gender mapping: "男" becomes "2", "女" becomes "1", an empty gender becomes "0", and any
        // other value passes through unchanged. The empty check runs last, so it wins. Example:
        // "女" gives "女", then "1", then stays "1".
        String gender = "男".equals(qqInfo.getGender()) ? "2" : qqInfo.getGender();
        gender = "女".equals(qqInfo.getGender()) ? "1" : gender;
        gender = StringUtils2.isEmpty(qqInfo.getGender()) ? "0" : gender;
        requestParams.addQueryStringParameter("sex", gender);
        requestParams.addQueryStringParameter("nickname", qqInfo.getNickname());
        requestParams.addQueryStringParameter("avatar", qqInfo.getIcon());
        requestParams.addQueryStringParameter("uuid", "-1");
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false tells xUtils not to accept a cached response as the result, so
                // the network reply is used.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                UserInfo userInfo;
                // No typeCode check happens here; the parsed data is cast to UserInfo and cached
                // as it is.
                ResultBean result1 = JsonParser.parse(s, UserInfo.class);
                userInfo = (UserInfo) result1.getData();
                CacheStore.save(context, "userinfo", userInfo);
                postEvent(10004);
                // The 200 ms delay lets the 10004 event go out first; the activityAlive check
                // avoids finishing an activity that is already gone.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            finish();
                        }
                    }
                }, 200);
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Only this failure path dismisses the loading popup; the success path leaves it
                // to the finish.
                loadingPopup.dismiss();
                TrStatic.showToast("登录失败，请检查网络后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Every exit goes through here (close, phone login and successful login), so each one plays
     * the slide-bottom exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_in_end, R.anim.slide_bottom_out_end);
    }

    /**
     * Same request as loginWithQq, but it also sends openid, unionid, province, country and city.
     */
    public void loginWithWeixin(WeInfo weInfo) {
        RequestParams requestParams = TrStatic.createRequest ("/userinfo");
        requestParams.addQueryStringParameter("openid", weInfo.getOpenid());
        requestParams.addQueryStringParameter("we_unionid", weInfo.getUnionid());
        requestParams.addQueryStringParameter("we_province", weInfo.getProvince());
        requestParams.addQueryStringParameter("we_country", weInfo.getCountry());
        requestParams.addQueryStringParameter("we_city", weInfo.getCity());
        // Same gender mapping as the QQ path: "男" to "2", "女" to "1", empty to "0", otherwise
        // unchanged.
        String gender = "男".equals(weInfo.getGender()) ? "2" : weInfo.getGender();
        gender = "女".equals(weInfo.getGender()) ? "1" : gender;
        gender = StringUtils2.isEmpty(weInfo.getGender()) ? "0" : gender;
        requestParams.addQueryStringParameter("sex", gender);
        requestParams.addQueryStringParameter("nickname", weInfo.getNickname());
        requestParams.addQueryStringParameter("avatar", weInfo.getIcon());
        requestParams.addQueryStringParameter("uuid", "-1");
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public void onSuccess(String s) {
                UserInfo userInfo;
                ResultBean result1 = JsonParser.parse(s, UserInfo.class);
                userInfo = (UserInfo) result1.getData();
                CacheStore.save(context, "userinfo", userInfo);
                postEvent(10004);
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            finish();
                        }
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingPopup.dismiss();
                TrStatic.showToast("登录失败，请检查网络后重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onPlayerState(Context context, int state) {

    }

    /**
     * For code 10004 the event data must be an android.os.Message; it is forwarded to
     * messageHandler. super.handleEvent runs for every code.
     */
    @Override
    public void handleEvent(EventMessage msg) {
        if ((int) msg.getCode() == 10004) {
            Message message = (Message) msg.getData();
            messageHandler.sendMessage(message);
        }
        super.handleEvent(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Event handling is switched on before setupActivity and setContentView run.
        useEventBus = true;
        setupActivity(this);
        setContentView(R.layout.activity_login_choose);
        telLoginLayout = findViewById(R.id.login_tel);
        qqLoginLayout = findViewById(R.id.login_qq);
        weixinLoginLayout = findViewById(R.id.login_weixin);
        StatusBarHelper.setStatusBarColor(this, true, R.color.white);
        agreeCheckBox = findViewById(R.id.checkBox);
        setupAgreementText();
        // Hides the third-party section and both buttons; their click listeners are still attached
        // below.
        if (AppConfig.hideThirdPartyLogin) {
            findViewById(R.id.login_msg).setVisibility(View.GONE);
            findViewById(R.id.login_qq).setVisibility(View.GONE);
            findViewById(R.id.login_weixin).setVisibility(View.GONE);
        }
        weixinLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: agreement, client installed, clear old authorization, then
                // request the profile.
                if (!agreeCheckBox.isChecked()) {
                    TrStatic.showToast("请先勾选同意后再进行登录");
                    return;
                }
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    TrStatic.showToast("没有检测到微信客户端哦");
                    return;
                }
                // Clearing the stored authorization first makes getPlatformInfo authorize again;
                // the null listener ignores the result of the delete.
                UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        for (String key : data.keySet()) {
                            String value = data.get(key);
                        }
                        // Map.get returns null for any key the platform did not send, so the
                        // matching WeInfo fields stay null.
                        WeInfo wechatInfo = new WeInfo();
                        wechatInfo.setCountry(data.get("country"));
                        wechatInfo.setUnionid(data.get("unionid"));
                        wechatInfo.setUserID(data.get("uid"));
                        wechatInfo.setIcon(data.get("iconurl"));
                        wechatInfo.setNickname(data.get("name"));
                        wechatInfo.setToken(data.get("access_token"));
                        wechatInfo.setCity(data.get("city"));
                        wechatInfo.setGender(data.get("gender"));
                        wechatInfo.setProvince(data.get("province"));
                        wechatInfo.setRefresh_token(data.get("refresh_token"));
                        wechatInfo.setOpenid(data.get("openid"));
                        loginWithWeixin(wechatInfo);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable err) {
                        TrStatic.showToast("错误" + err.getMessage());
                        loadingPopup.dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                        TrStatic.showToast("取消了微信登录");
                        loadingPopup.dismiss();
                    }

                    // The popup shown here is dismissed in onError and onCancel, but not in
                    // onComplete; the HTTP error callback or the finish covers that path.
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        loadingPopup.show();

                    }
                });
            }
        });
        qqLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeCheckBox.isChecked()) {
                    TrStatic.showToast("请先勾选同意后再进行登录");
                    return;
                }
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    TrStatic.showToast("没有检测到QQ客户端哦");
                    return;
                }
                UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.QQ, null);
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        for (String key : data.keySet()) {
                            String value = data.get(key);
                        }
                        // The QQ path copies fewer keys than WEIXIN: no country, city, province,
                        // openid or refresh token.
                        QQInfo qqInfo1 = new QQInfo();

                        qqInfo1.setUnionid(data.get("unionid"));
                        qqInfo1.setUserID(data.get("uid"));
                        qqInfo1.setIcon(data.get("iconurl"));
                        qqInfo1.setNickname(data.get("name"));
                        qqInfo1.setToken(data.get("access_token"));

                        qqInfo1.setGender(data.get("gender"));


                        loginWithQq(qqInfo1);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable err) {
                        TrStatic.showToast("错误" + err.getMessage());
                        loadingPopup.dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                        TrStatic.showToast("取消了QQ登录");
                        loadingPopup.dismiss();
                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        loadingPopup.show();

                    }
                });
            }
        });
        closeLayout = findViewById(R.id.close);
        // Phone login opens LoginActivity and finishes this screen, so Back does not return to it.
        telLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChooseLoginActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Closing just finishes, with the slide-bottom animation from the finish override.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
