// Stand-in for Umeng Share's ShareAction (com.umeng.socialize is not served). SMS and e-mail are
// shared through the system's own apps (ACTION_SENDTO); WeChat and QQ through their client app
// (ACTION_SEND to its package) when it is installed, otherwise the callback hears onError with
// "没有安装应用".
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        String body = text != null ? text : "";
        if (web != null) {
            body = (web.getTitle() != null ? web.getTitle() + " " : "") + web.toUrl();
        } else if (image != null && image.url != null) {
            body = body.isEmpty() ? image.url : body + " " + image.url;
        }
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body);
        } else if (platform == SHARE_MEDIA.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, web != null ? web.getTitle() : text)
                    .putExtra(Intent.EXTRA_TEXT, body);
        } else if (UMShareAPI.isInstalled(activity, platform)) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, body).setPackage(platform.clientPackage());
        } else {
            if (listener != null) listener.onError(platform, new Throwable("没有安装应用"));
            return;
        }
        try {
            activity.startActivity(intent);
            if (listener != null) listener.onResult(platform);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }
}
