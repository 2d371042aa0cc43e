/*
 * Shows the "mine" tab: the signed-in user's nickname and avatar, and a list of rows that open
 * mail, settings, personal space, recommendations, privacy and agreement pages, feedback, sharing,
 * store rating and an update check. onInitView binds every view through bindViews, picks the
 * logged-in or logged-out layout from the login state and starts loadUserInfo. onFrameChanged
 * repeats that check each time the tab is shown again. loadUserInfo stores the fetched UserInfo in
 * a shared field that refreshUserView reads, and it also sets the red dot on the update row. A
 * "loginout" event resets that field to a blank UserInfo.
 */
package app.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.example.JustWebViewActivity;
import com.example.threelibrary.EmptyRecommendActivity;
import com.example.threelibrary.login.InfoActivity;
import com.example.threelibrary.login.SettingActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UpdateBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.ChannelCodec;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.belsatra.baselibrary.model.ShareInfo;
import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.mymail.MymailActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import com.allenliu.versionchecklib.core.http.HttpParams;

import base.BaseTabFragment;

import log.Logger;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import config.AppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * @des 我的
 */
public class MineFragment extends BaseTabFragment {

    /**
     * Both views are filled from userInfo by refreshUserView; the hint view always gets the raw
     * nickname, even when it is empty.
     */
    private TextView nicknameView,loginHintView;
    private CircleImageView avatarView;



    /**
     * Rows assigned in bindViews; updateItem is also changed from the loadUserInfo callback, which
     * checks it for null first.
     */
    private SuperTextView  settingItem, feedbackItem,
             mailItem,shareItem,goodReputationItem,collectItem,updateItem,
             userAgreementItem,privacyItem,spaceItem,userSettingItem,recommendItem;

    /**
     * Exactly one of these two is visible at a time, chosen in onInitView and onFrameChanged from
     * the login state.
     */
    private LinearLayout loggedInLayout,loggedOutLayout;

    /**
     * Starts as a blank UserInfo so refreshUserView can run before any network reply arrives; it
     * is replaced by loadUserInfo and reset by the logout event.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that creates the
     * fragment; loadUserInfo posts what=1 here so the user views are redrawn on that thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshUserView();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Builds the share card from AppConstants: the download page under siteUrl and the logo under
     * resourceHost plus resourcePath, then hands it to the shared share menu.
     */
    private void shareApp() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle("未来邮局--给十年后的自己写封信");
        shareInfo.setShareUrl(AppConstants.siteUrl+"/downapp");
        shareInfo.setSummary("愿你走出半生，归来仍是少年。");
        shareInfo.setImgUrl(AppConstants.resourceHost+AppConstants.resourcePath+"/logo/logo.png");
        TrStatic.showShareMenu(shareInfo);

    }

    @Override
    protected View createPreviewView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_preview, parent, false);
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {

        super.onInitView(savedInstanceState);

        setContentView(R.layout.activity_fragment_user);


        // Pads the top spacer by the status bar height so the header is not drawn under it.
        TrStatic.applyStatusBarPadding(findView(R.id.padding_top));


        delayHandler.sendEmptyMessageDelayed(1, 3000);
        // Must run before the login branch below, because that branch toggles loggedInLayout and
        // loggedOutLayout, which are only assigned in bindViews.
        bindViews();


        // Passes false, unlike the click handlers, which pass true; here the result only picks the
        // layout, and user info is fetched only when logged in.
        if(TrStatic.checkLogin(false)){
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            loadUserInfo();
        }else{
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }


        // Draws from whatever userInfo holds now, a blank one on first show; the fetched data
        // redraws the views later through refreshHandler.
        refreshUserView();


    }

    @Override
    protected void onPauseFrame() {
        super.onPauseFrame();
        // Drops any pending what=1 message queued in onInitView while the tab is paused.
        delayHandler.removeMessages(1);
    }

    @Override
    protected void onFrameChanged() {
        Logger.log("恢复了 frame切换不触发");

        // Re-checks login each time the tab comes back, so a login or logout made on another page
        // switches the layout and refetches the profile.
        if(TrStatic.checkLogin(false)){
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            loadUserInfo();
        }else{
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }

        super.onFrameChanged();
    }

    public void loadUserInfo() {
        // Fetches the profile with the app channel as a query parameter; only the first element of
        // the returned list is used.
        RequestParams requestParams = TrStatic.createRequest(TrStatic.apiUrl + "/newMyinfo");
        requestParams.addQueryStringParameter("channel", TrStatic.getChannel());
        TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int w) {
                ResultBean<UserInfo> resultBean = JsonParser.parseResult(result, UserInfo.class);
                // An empty or missing list leaves the previous userInfo and the update row
                // untouched.
                if (resultBean.getDataList() == null || resultBean.getDataList().isEmpty()) {
                    return;
                }
                userInfo = resultBean.getDataList().get(0);
                // Redraws through the handler rather than directly, so the view update runs on the
                // handler's thread.
                Message message = Message.obtain();
                message.what = 1;
                refreshHandler.sendMessage(message);

                // Null until bindViews has run; both branches show the current version name in
                // gray and differ only in the dot and in whether the text is visible.
                if (updateItem != null) {

                    // Red dot on the update row when a newer version exists
                    if (userInfo.isCanUpdate()) {
                        // A newer version exists: a red circle is drawn to the right of the
                        // version text and the text is made visible.
                        updateItem.setRightTvDrawableRight(getRes().getDrawable(R.drawable.red_circle));
                        updateItem.getRightTextView().setVisibility(View.VISIBLE);
                        updateItem.setRightString("V." + TrStatic.getVersionName(getHostContext()));
                        updateItem.setRightTextColor(Color.GRAY);
                    } else {
                        // No update: the drawable is cleared and the version text hidden, matching
                        // the initial state set in bindViews.
                        updateItem.setRightTvDrawableRight(null);
                        updateItem.getRightTextView().setVisibility(View.GONE);
                        updateItem.setRightString("V." + TrStatic.getVersionName(getHostContext()));
                        updateItem.setRightTextColor(Color.GRAY);

                    }
                }


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void refreshUserView() {
        // An empty nickname means no profile yet, so the title shows the login prompt "去登陆"
        // instead.
        if ("".equals(userInfo.getNickname())) {
            nicknameView.setText("去登陆");
        } else {
            nicknameView.setText(userInfo.getNickname());
        }
        loginHintView.setText(userInfo.getNickname());

        // The placeholder loader is given the avatar URL as-is, which may be empty for a blank
        // UserInfo.
        TrStatic.loadImagePlaceholder(avatarView, userInfo.getAvatar());
    }

    public void bindViews() {
        nicknameView = findView(R.id.nickname);
        loginHintView =findView(R.id.tv_login_hint);
        avatarView = findView(R.id.avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap goes to login; a logged-in one opens the profile (InfoActivity).
                if(!TrStatic.checkLogin(true)){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getHostContext(), InfoActivity.class);
                startPage(intent);
            }
        });
        mailItem = findView(R.id.mine_app_mail);
        settingItem = findView(R.id.mine_app_setting);
        feedbackItem = findView(R.id.mine_app_feedback);
        shareItem = findView(R.id.mine_app_share);
        collectItem = findView(R.id.mine_app_collect);

        updateItem = findView(R.id.mine_app_update);

        userAgreementItem = findView(R.id.user_per);

        privacyItem = findView(R.id.user_pri);

        spaceItem = findView(R.id.mine_space);

        userSettingItem = findView(R.id.user_setting);

        recommendItem = findView(R.id.mine_app_recommond);


        loggedInLayout = findView(R.id.login_ed);
        loggedOutLayout = findView(R.id.unlogin);

        // The whole logged-out block acts as a login button; the result of the check is ignored
        // here.
        loggedOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.checkLogin(true);
            }
        });


        collectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        goodReputationItem = findView(R.id.mine_app_good_reputation);

        goodReputationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Asks any installed app-store app to open this package's detail page.
                    String url = "market://details?id=" + getHostContext().getPackageName();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    getHostContext().startActivity(intent);
                } catch (Exception e) {
                    // startActivity throws when no app handles the market: URI; that case is
                    // logged and a toast says no store is installed.
                    Logger.log(e);
                    TrStatic.showToastOn(getHostContext(), "亲，您未安装任何应用商店，无法评论。");
                }
            }
        });


        mailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's own mail list only when logged in.
                if (TrStatic.checkLogin(true)) {
                    Intent intent = new Intent();
                    intent.setClass(getHostContext(), MymailActivity.class);
                    startPage(intent);

                }
            }
        });


        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TrStatic.checkLogin(true)){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getHostContext(), SettingActivity.class);
                // Started for a result with request code 1, unlike the other rows, which use
                // startPage.
                startPageForResult(intent, 1);
            }
        });



        spaceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TrStatic.checkLogin(true)){
                    // isMine "yes" and the current user's uuid tell the routed page to show the
                    // user's own space.
                    Bundle bundle = new Bundle();
                    bundle.putString("isMine","yes");
                    bundle.putString("queryUuid",TrStatic.getUuid());
                    ActionRouter.open(2011,bundle);
                }
            }
        });

        userSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title","通用设置");
                ActionRouter.open(2029,bundle);

            }
        });

        recommendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With personalised recommendations turned off, the dialog for turning them on is
                // shown instead of the list.
                if(!TrStatic.isRecommendEnabled()){
                    TrStatic.showPersonalizedDialog();
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("titleBar","推荐列表");
                bundle.putString("emptyMsg","使用时间太短，暂时没有相关推荐内容");
                intent.putExtras(bundle);
                intent.setClass(getHostActivity(), EmptyRecommendActivity.class);
                startPage(intent);
            }
        });


        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(), JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                // Channel-specific page suffix
                String where = (TrStatic.sourceType.equals("1") || TrStatic.sourceType.equals("3") || TrStatic.sourceType.equals("7")) && "xiaomi".equals(TrStatic.getChannel())
                        || "vivo".equals(TrStatic.getChannel()) ? ("vivo".equals(TrStatic.getChannel()) ? "/jgqq_v" : "/jgqq") : "";
                // The suffix depends on channel and sourceType. A "vivo" channel always gives
                // "/jgqq_v"; a "xiaomi" channel with sourceType "1", "3" or "7" gives "/jgqq";
                // anything else, such as xiaomi with "2", gives "". The URL is built as apiUrl +
                // "/pri/" + the encoded appId + the suffix.
                bundle.putString("webUrl", TrStatic.createRequest(TrStatic.apiUrl + "/pri/"+ChannelCodec.encode(TrStatic.appId) +where).toString());
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startPage(intent);
            }
        });


        userAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(), JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                // Same suffix rule as the privacy row; the page path differs only in "/per/"
                // instead of "/pri/".
                String where = (TrStatic.sourceType.equals("1") || TrStatic.sourceType.equals("3") || TrStatic.sourceType.equals("7")) && "xiaomi".equals(TrStatic.getChannel())
                        || "vivo".equals(TrStatic.getChannel()) ? ("vivo".equals(TrStatic.getChannel()) ? "/jgqq_v" : "/jgqq") : "";
                bundle.putString("webUrl", TrStatic.createRequest(TrStatic.apiUrl + "/per/"+ChannelCodec.encode(TrStatic.appId) +where).toString());
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startPage(intent);
            }
        });


        // Initial state with no update dot and hidden version text; loadUserInfo may switch on the
        // red dot once the profile says an update exists.
        updateItem.setRightTvDrawableRight(null);
        updateItem.getRightTextView().setVisibility(View.GONE);
        updateItem.setRightString("V." + TrStatic.getVersionName(getHostContext()));
        updateItem.setRightTextColor(Color.GRAY);
        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap asks the server again; the request URL and the common HTTP params are
                // passed to the version checker, which runs the request and any download UI.
                RequestParams requestParams = TrStatic.createRequest(TrStatic.apiUrl + "/appUpdate");
                HttpParams config = TrStatic.getCommonParams();
                String url = requestParams.toString();
                AllenVersionChecker.getInstance().requestVersion().setRequestParams(config)
                        .setRequestUrl(url).request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder updateController, String returnValue) {
                        UpdateBean bean = null;

                        try {
                            // A reply that cannot be parsed shows "检查更新失败" and returns null, so no
                            // download prompt is built.
                            bean = JsonParser.parseObject(returnValue, UpdateBean.class).getData();
                        } catch (Exception e) {
                            TrStatic.showToastMessage("检查更新失败");
                            return null;
                        }
                        // The server says there is nothing newer: a toast tells the user and null
                        // is returned, so no dialog is shown.
                        if (!bean.isCanUpdate()) {
                            TrStatic.showToastMessage("已经是最新版本，有好的意见可以联系我们哦");
                            return null;
                        }
                        // A force-update listener is attached only when the server marks the
                        // update as forced.
                        if (bean.isForce()) {
                            updateController.setForceUpdateListener(() -> {
                            });
                        }

                        // Zero is treated as "no version code sent", so the checker's newest
                        // version code is set only for a non-zero value.
                        if (bean.getVersion() != 0) {
                            updateController.setNewestVersionCode(bean.getVersion());
                        }
                        // The download dialog is built only when a download URL is present; its
                        // title and body text come from the same reply.
                        if (bean.getAppUrl() != null) {
                            return UIData.create().setDownloadUrl(bean.getAppUrl()).setContent(bean.getContent()).setTitle(bean.getTitle());
                        }
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String result) {

                    }
                }).executeMission(getHostContext());
            }
        });
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.openFeedback();
            }
        });
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
    }


    @Subscribe
    public void onEvent(EventMessage messageEvent) {
        messageEvent.getMessage();
        // On logout the profile is replaced by a blank UserInfo and redrawn, so the nickname row
        // falls back to the login prompt.
        if ("loginout".equals(messageEvent.getMessage())) {
            userInfo = new UserInfo();
            refreshUserView();
        }
    }

}
