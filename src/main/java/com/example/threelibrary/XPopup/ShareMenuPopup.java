/*
 * Bottom sheet that shares a ShareInfo through the Umeng social share library, either as a web
 * link or as a long image. onCreate shows the SMS-only row or the full platform row according to
 * AppConfig.smsShareOnly, and every platform button goes through shareTo into shareToPlatform with
 * its SHARE_MEDIA value. When the ShareInfo carries base64 image data, Glide fetches the image on
 * a worker thread and the x.task() handler shares it. Otherwise a UMWeb link with a title, an
 * optional thumbnail and a summary is shared. Results arrive in shareListener, and
 * dismissWithDelay closes the sheet after a share starts; a separate button forwards the item to
 * PublichForwardArticleActivity by its mId.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.allen.library.SuperTextView;
import com.bumptech.glide.Glide;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichForwardArticleActivity;
import com.example.threelibrary.util.TrStatic;
import com.belsatra.baselibrary.model.ShareInfo;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import org.xutils.x;

import app.server.ActivityManager;

public class ShareMenuPopup extends BottomPopupView {
    /**
     * onCreate and both share paths use this without a null check, so a null ShareInfo fails as
     * soon as the popup is created.
     */
    private ShareInfo shareInfo;
    public ShareMenuPopup(Context context, ShareInfo shareInfo) {
        super(context);
        this.shareInfo = shareInfo;

    }



    @Override
    protected void onCreate() {
        //注意：如果你什么操作也不需要做，就不需要重写onCreate()！
        super.onCreate();

        // Exactly one of the two button rows is visible.
        if (AppConfig.smsShareOnly){
            findViewById(R.id.share_wrap).setVisibility(View.GONE);
            findViewById(R.id.sms_share_wrap).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.share_wrap).setVisibility(View.VISIBLE);
            findViewById(R.id.sms_share_wrap).setVisibility(View.GONE);
        }
        findViewById(R.id.close_btn).setOnClickListener((v)-> {
            dismiss();
        });
        TrStatic.bindReadClick(findViewById(R.id.ic_SMS), "通过短信分享", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                shareTo(SHARE_MEDIA.SMS);
            }

        });
        TrStatic.bindReadClick(findViewById(R.id.ic_Email), "通过短信分享", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                shareTo(SHARE_MEDIA.EMAIL);
            }

        });
        TrStatic.bindReadClick(findViewById(R.id.ic_qq), "分享给QQ好友", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                shareTo(SHARE_MEDIA.QQ);
            }

        });
        TrStatic.bindReadClick(findViewById(R.id.ic_qzone), "分享到QQ空间", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                shareTo(SHARE_MEDIA.QZONE);
            }

        });
        TrStatic.bindReadClick(findViewById(R.id.ic_weixin), "分享给微信好友", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                shareTo(SHARE_MEDIA.WEIXIN);
            }

        });
        TrStatic.bindReadClick(findViewById(R.id.ic_weixin_circle), "分享到微信朋友圈", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
            }

        });
        SuperTextView textView = findViewById(R.id.share_to_quanzi);
        TrStatic.bindReadClick(textView, "分享到我的动态", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("mId", shareInfo.getmId());
                intent.putExtras(bundle);
                // Builds the intent with the application context but starts it from the current
                // activity.
                intent.setClass(AppConfig.context, PublichForwardArticleActivity.class);
                ActivityManager.getInstance().currentActivity().startActivity(intent);
                dismissWithDelay();
            }

        });
        // The forward button is visible only when the ShareInfo allows it; its click handler is
        // bound either way.
        if (shareInfo.isCanShareQuanzi()) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

    };

    @Override
    protected void onDismiss() {
        Log.e("tag", "知乎评论 onDismiss");
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "知乎评论 onShow");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_share_menu;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }

    private UMShareListener shareListener = new UMShareListener() {
        //分享开始的回调
        @Override
        public void onStart(SHARE_MEDIA platform) {
            TrStatic.logDebugToast("onStart");
        }
        //分享成功的回调

        @Override
        public void onResult(SHARE_MEDIA platform) {
            TrStatic.logDebugToast("成功了");
        }
        //分享失败的回调

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Matches a fixed substring in the error text that marks a missing app; only then is a
            // per-platform hint shown, with WEIXIN, WEIXIN_CIRCLE and WEIXIN_FAVORITE sharing one
            // message and QQ and QZONE another. Every error also reaches logDebugToast.
            String error=t.toString();
            if (error.indexOf("没有安装应用")>-1){
                if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
                    TrStatic.showToast("检测到你的手机没有安装微信哦");
                }
                if (platform==SHARE_MEDIA.QQ||platform == SHARE_MEDIA.QZONE){
                    TrStatic.showToast("检测到你的手机没有安装QQ哦");
                }
            }
            TrStatic.logDebugToast("失败");
        }
        //分享取消的回调

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            TrStatic.logDebugToast("取消了");
        }
    };
    /**
     * Schedules dismiss() 1000 ms later on the x.task() handler, so the ShareAction call starts first.
     */
    public  void dismissWithDelay() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }
    public void shareToPlatform(SHARE_MEDIA share_media) {
        // The image path takes priority: whenever base64 data is present, the link fields are
        // ignored.
        if (shareInfo.getDataBase64Str()!=null){
            final String dataBase64Str = shareInfo.getDataBase64Str();
            // loadImageFile blocks until Glide finishes, so it runs on a new thread, and the share
            // itself is posted back to the x.task() handler.
            new Thread(() -> {
                File file = loadImageFile(AppConfig.context, dataBase64Str);
                x.task().post(() -> {
                    // A failed download shows a toast and returns without calling
                    // dismissWithDelay, so the sheet stays open.
                    if (file == null) {
                        TrStatic.showToast("分享失败");
                        return;
                    }
                    UMImage image = new UMImage(ActivityManager.getInstance().currentActivity(), file);
                    image.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩
                    // The same file serves as both the full image and its thumbnail, with quality
                    // compression.
                    image.setThumb(new UMImage(ActivityManager.getInstance().currentActivity(), file));//缩略图

                    new ShareAction(ActivityManager.getInstance().currentActivity())
                            .withText("长图分享")
                            .setPlatform(share_media)
                            .withMedia(image)
                            .setCallback(shareListener)//回调监听器
                            .share();
                    dismissWithDelay();
                });
            }).start();
            // Returns here so the link share below never runs when image data is present.
            return;
        }
        UMWeb web = new UMWeb(shareInfo.getShareUrl());
        web.setTitle(shareInfo.getTitle());//标题
        // Without an image URL the link is shared with no thumbnail.
        if (shareInfo.getImgUrl() != null) {
            web.setThumb(new UMImage(ActivityManager.getInstance().currentActivity(), shareInfo.getImgUrl()));
        }

        web.setDescription(shareInfo.getSummary());//描述

        new ShareAction(ActivityManager.getInstance().currentActivity()).setPlatform(share_media).withMedia(web).setCallback(shareListener).
                share();
        dismissWithDelay();
    }

    public File loadImageFile(Context context, Object object) {
        try {
            // Downloads the image synchronously and returns the cached file
            return Glide.with(context)
                    .downloadOnly()
                    .load(object)
                    .submit()
                    .get();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including interruption or a download error, comes back as null, which
            // shareToPlatform turns into a failure toast.
            return null;
        }
    }
    /**
     * Single entry point for the platform buttons; it passes the platform to shareToPlatform
     * unchanged.
     */
    public  void shareTo(SHARE_MEDIA share_media ){
        shareToPlatform(share_media);

    }

}
