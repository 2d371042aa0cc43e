/*
 * Account-management screen that shows whether a phone number, WeChat and QQ are linked to the
 * cached user, and lets the user link, unlink or log out. Every refresh reads the user record
 * cached under "userinfo", and each successful server reply writes a new record there before the
 * views are redrawn, so that cache entry is the shared state that ties the methods together.
 * Linking runs the Umeng platform login, then sends the returned profile to "/userinfo" with an
 * xUtils GET. Profiles can also arrive as Message objects through the event bus and the
 * main-thread handler, which ends in the same bind methods.
 */
package com.example.threelibrary.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.QQInfo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.WeInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends BaseActivity {
    /**
     * Last user record loaded from the cache. refreshBindViews and the unbind success path both
     * assign it, and unbindThird reads its two ids.
     */
    private UserInfo userInfo;
    /**
     * Last WeChat and QQ profiles delivered through messageHandler, kept as fields after being
     * passed on to the bind methods.
     */
    WeInfo weInfo;
    QQInfo qqInfo;

    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * looper and all cases run on the UI thread. Any incoming "what" closes the loading popup
     * first, even a value with no case. -2 and -1 show install or network hints for QQ and WeChat.
     * 1 carries a WeInfo and 2 a QQInfo, each passed to its bind method.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingPopup.dismiss();
            switch (msg.what) {
                case -2:
                    TrStatic.showToastOn(activity, "检查网络与是否安装QQ客户端");
                    break;
                case -1:
                    TrStatic.showToastOn(activity, "检查网络与是否安装微信客户端");
                    break;
                case 1:
                    weInfo = (WeInfo) msg.obj;
                    bindWeixin(weInfo);
                    break;
                case 2:
                    qqInfo = (QQInfo) msg.obj;
                    bindQQ(qqInfo);
                    break;
            }
        }
    };

    /**
     * Redraws the three binding rows from the cached record. A null record leaves every row as the
     * layout or the last call set it.
     */
    public void refreshBindViews() {
        // This only hides the outer WeChat and QQ rows. The inner bound and unbound views below
        // are still switched, so they show again if the flag turns off.
        if(AppConfig.hideThirdPartyLogin){
            findViewCompat(R.id.weixin).setVisibility(View.GONE);
            findViewCompat(R.id.qq).setVisibility(View.GONE);
        }
        userInfo = CacheStore.getObject(context, "userinfo", UserInfo.class);

        if (userInfo != null) {
            // A missing phone number or the literal "****" both count as no phone: the "bind"
            // prompt shows and the number row hides.
            if (StringUtils2.isEmpty(userInfo.getTel()) || userInfo.getTel().equals("****")) {
                findViewCompat(R.id.no_tel).setVisibility(View.VISIBLE);
                findViewCompat(R.id.tel_wrap).setVisibility(View.GONE);
            } else {
                findViewCompat(R.id.tel_wrap).setVisibility(View.VISIBLE);
                findViewCompat(R.id.no_tel).setVisibility(View.GONE);
                ((TextView) findViewCompat(R.id.tel_content)).setText(userInfo.getTel());
            }
        }
        if (userInfo != null) {
            // QQ counts as linked when the record has a union id. WeChat, below, counts as linked
            // when it has an openid.
            if (StringUtils2.isEmpty(userInfo.getUnionID())) {
                findViewCompat(R.id.no_qq).setVisibility(View.VISIBLE);
                findViewCompat(R.id.qq_wrap).setVisibility(View.GONE);

            } else {

                findViewCompat(R.id.qq_wrap).setVisibility(View.VISIBLE);
                findViewCompat(R.id.no_qq).setVisibility(View.GONE);

            }
        }
        if (userInfo != null) {
            if (StringUtils2.isEmpty(userInfo.getOpenid())) {
                findViewCompat(R.id.no_weixin).setVisibility(View.VISIBLE);
                findViewCompat(R.id.weixin_wrap).setVisibility(View.GONE);
            } else {

                findViewCompat(R.id.weixin_wrap).setVisibility(View.VISIBLE);
                findViewCompat(R.id.no_weixin).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Three independent checks, not an else chain. The base handler still runs afterwards for
     * every payload.
     */
    @Override
    public void handleEvent(EventMessage payload) {
        // Code 10004 carries a ready-built Message whose "what" and "obj" follow messageHandler's
        // cases, so it is re-posted to the main thread.
        if (payload.getCode() == 10004) {
            Message msg = (Message) payload.getData();
            messageHandler.sendMessage(msg);
        }
        if(payload.getCode()==10009){
            finish();
        }

        // Another screen changed the user info (for example after binding a phone), so the rows
        // are redrawn from the cache.
        if ("myinfoChange".equals(payload.getTag())) {
            refreshBindViews();
        }

        super.handleEvent(payload);
    }

    /**
     * Sends a QQ profile to "/userinfo". The server's answer replaces the cached user record, and
     * the views are refreshed from it.
     */
    public void bindQQ(QQInfo qqInfo) {
        RequestParams params = TrStatic.createRequest("/userinfo");
        // The "unionID" parameter takes the profile's user id. The QQ click handler fills that id
        // from the platform's "uid" key, not from "unionid".
        params.addQueryStringParameter("unionID", qqInfo.getUserID());
        // Gender codes: the male value maps to "2", the female value to "1", and null or empty to
        // "0". Any other string is sent as it is. The empty check runs last, so it wins.
        String sex = qqInfo.getGender();
        if ("男".equals(qqInfo.getGender())) {
            sex = "2";
        }
        if ("女".equals(qqInfo.getGender())) {
            sex = "1";
        }
        if (StringUtils2.isEmpty(qqInfo.getGender())) {
            sex = "0";
        }
        params.addQueryStringParameter("sex", sex);
        params.addQueryStringParameter("nickname", qqInfo.getNickname());
        params.addQueryStringParameter("avatar", qqInfo.getIcon());

        x.http().get(params, new org.xutils.common.Callback.CacheCallback<String>() {


            @Override
            public int hashCode() {
                return super.hashCode();
            }

            // Returning false tells xUtils not to use a cached response, so onSuccess only ever
            // sees a fresh network reply.
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {

                // A type code of 1 means success and the data is a UserInfo. It is stored under
                // the key refreshBindViews reads, and that method then reloads the userInfo field
                // from the cache.
                ResultBean res = JsonParser.parseResult(result, UserInfo.class);
                if (res.getTypeCode() == 1) {
                    UserInfo u = (UserInfo) res.getData();
                    CacheStore.putObject(context, "userinfo", u);
                    refreshBindViews();
                } else {
                    // On failure the server's own message is shown. The popup is closed in either
                    // case.
                    TrStatic.showToastOn(activity, res.getMsg());
                }
                // The popup is dismissed here and in the error callback. The cancel callback below
                // leaves it as it is.
                loadingPopup.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingPopup.dismiss();
                TrStatic.showToastOn(activity, "错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });


    }

    /**
     * The request is sent only when both the WeChat openid and the QQ union id are present. If
     * either is empty, one account must stay linked, so the user is told and nothing is sent.
     */
    public void unbindThird(String type) {
        if(StringUtils2.isEmpty(userInfo.getOpenid())||StringUtils2.isEmpty(userInfo.getUnionID())){
            TrStatic.showToastOn(activity, "微信和QQ必须绑定一个哦");
            return;
        }

        RequestParams params = TrStatic.createRequest("/unUserInfo");

        // Type is "qq" or "weixin", as passed by the two bound-row click handlers.
        params.addQueryStringParameter("type",type);

        x.http().get(params, new org.xutils.common.Callback.CacheCallback<String>() {

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {

                // Unlike the bind methods, success here assigns the field directly as well as the
                // cache. No loading popup is shown for unbinding, so none is closed.
                ResultBean res = JsonParser.parseResult(result, UserInfo.class);
                if (res.getTypeCode() == 1) {
                    TrStatic.showToastOn(activity, "解绑成功");
                    userInfo = (UserInfo) (res.getData());
                    CacheStore.putObject(context, "userinfo", userInfo);
                    refreshBindViews();
                } else {
                    // Server-side refusals go to a dialog rather than a toast.
                    TrStatic.showMessageDialog(res.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.showToastOn(activity, "错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });

    }





    /**
     * Same flow as bindQQ, but for a WeChat profile. It also sends openid, union id and province,
     * country and city, and uses the same gender codes.
     */
    public void bindWeixin(WeInfo weInfo) {
        // Reached with null when a message of case 1 carries no object. The user is told the
        // WeChat login failed and nothing is sent.
        if (weInfo == null) {
            TrStatic.showToast("微信登录失败，请联系客服");
            return;
        }

        RequestParams params = TrStatic.createRequest("/userinfo");

        params.addQueryStringParameter("openid", weInfo.getOpenid());
        params.addQueryStringParameter("we_unionid", weInfo.getUnionid());
        params.addQueryStringParameter("we_province", weInfo.getProvince());
        params.addQueryStringParameter("we_country", weInfo.getCountry());
        params.addQueryStringParameter("we_city", weInfo.getCity());


        String sex = weInfo.getGender();
        if ("男".equals(weInfo.getGender())) {
            sex = "2";
        }
        if ("女".equals(weInfo.getGender())) {
            sex = "1";
        }
        if (StringUtils2.isEmpty(weInfo.getGender())) {
            sex = "0";
        }
        params.addQueryStringParameter("sex", sex);
        params.addQueryStringParameter("nickname", weInfo.getNickname());
        params.addQueryStringParameter("avatar", weInfo.getIcon());

        x.http().get(params, new org.xutils.common.Callback.CacheCallback<String>() {


            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {

                ResultBean res = JsonParser.parseResult(result, UserInfo.class);
                if (res.getTypeCode() == 1) {
                    UserInfo u = (UserInfo) res.getData();
                    CacheStore.putObject(context, "userinfo", u);
                    refreshBindViews();
                } else {
                    TrStatic.showToastOn(activity, res.getMsg());
                }
                // Here, too, only success and error close the popup.
                loadingPopup.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingPopup.dismiss();
                TrStatic.showToastOn(activity, "错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // refreshBindViews must run after setContentView, because it looks the row views up by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        useEventBus = true;
        barTitle = "账号管理";
        setupActivity(this);
        refreshBindViews();
        // Both the empty-phone prompt and the existing-number row open the same phone-binding
        // screen.
        findViewCompat(R.id.no_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(activity, BindTelActivity.class);
                startActivity(i);
            }
        });
        findViewCompat(R.id.tel_wrap).setOnClickListener(new View.OnClickListener() {//点击修改手机号
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(activity, BindTelActivity.class);
                startActivity(i);
            }
        });
        findViewCompat(R.id.cancellation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(activity, CancelActivity.class);
                startActivity(i);
            }
        });
        // WeChat link flow: show the popup, check the client is installed, clear any stored WeChat
        // authorization, then request the platform profile.
        findViewCompat(R.id.no_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingPopup.show();
                // If WeChat is not installed this says so, closes the loading popup and
                // returns.
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    TrStatic.showToast("没有检测到微信客户端哦");
                    loadingPopup.dismiss();
                    return;
                } else {
                    UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, null);

                }
                // The popup stays up through the login and is closed by bindWeixin's server
                // callbacks, or below on error or cancel.
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        loadingPopup.show();
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                        for (String key : data.keySet()) {
                            String val = data.get(key);
                        }
                        // Copies the Umeng result keys into a WeInfo. A key that is absent leaves
                        // that field null, and a null gender becomes "0" in bindWeixin.
                        WeInfo weixinInfo = new WeInfo();
                        weixinInfo.setCountry(data.get("country"));
                        weixinInfo.setUnionid(data.get("unionid"));
                        weixinInfo.setUserID(data.get("uid"));
                        weixinInfo.setIcon(data.get("iconurl"));
                        weixinInfo.setNickname(data.get("name"));
                        weixinInfo.setToken(data.get("access_token"));
                        weixinInfo.setCity(data.get("city"));
                        weixinInfo.setGender(data.get("gender"));
                        weixinInfo.setProvince(data.get("province"));
                        weixinInfo.setRefresh_token(data.get("refresh_token"));
                        weixinInfo.setOpenid(data.get("openid"));
                        // 登录逻辑
                        bindWeixin(weixinInfo);


                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                        TrStatic.showToast("错误" + t.getMessage());
                        loadingPopup.dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                        TrStatic.showToast("取消了微信登录");
                        loadingPopup.dismiss();
                    }
                });

            }
        });
        // QQ link flow: like WeChat, but the install check and the login request start on a new
        // background thread instead of the click thread.
        findViewCompat(R.id.no_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingPopup.show();
                new Thread() {
                    public void run() {

                        if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                            TrStatic.showToast("没有检测到QQ客户端哦");
                            loadingPopup.dismiss();
                            return;
                        } else {
                            UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.QQ, null);


                        }


                        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                loadingPopup.show();
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                                for (String key : data.keySet()) {
                                    String val = data.get(key);
                                }
                                // Only the union id, uid, icon, name, token and gender are copied.
                                // bindQQ sends the uid as the account id.
                                QQInfo qqinfo = new QQInfo();

                                qqinfo.setUnionid(data.get("unionid"));
                                qqinfo.setUserID(data.get("uid"));
                                qqinfo.setIcon(data.get("iconurl"));
                                qqinfo.setNickname(data.get("name"));
                                qqinfo.setToken(data.get("access_token"));

                                qqinfo.setGender(data.get("gender"));

                                bindQQ(qqinfo);

                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                TrStatic.showToast("错误" + throwable.getMessage());
                                loadingPopup.dismiss();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                                TrStatic.showToast("取消了QQ登录");
                                loadingPopup.dismiss();
                            }
                        });
                    }


                }.start();


            }
        });
        // Tapping a linked row unlinks it, subject to the both-linked rule in unbindThird.
        findViewCompat(R.id.qq_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 解绑qq
                unbindThird("qq");

            }
        });
        findViewCompat(R.id.weixin_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 解绑weixin
                unbindThird("weixin");
            }
        });


        // Logout runs before finish, so the session is cleared before the screen closes.
        findViewCompat(R.id.login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.logout();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * This screen ignores player-state callbacks.
     */
    @Override
    public void onPlayerState(Context context, int state) {

    }


}
