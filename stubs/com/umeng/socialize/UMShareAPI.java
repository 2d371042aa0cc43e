// Stand-in for Umeng Share's UMShareAPI (com.umeng.socialize is not served). Sign-in through WeChat
// or QQ needs their client apps: isInstall() really asks the package manager; getPlatformInfo()
// answers onError when the client is missing, and otherwise onCancel, since no client can
// authorise this app here, unless a test's own call (answerSignIn) gives the profile that the client
// hands back. Nothing is stored, so deleteOauth() only reports completion.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {
    public static final int ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI(context);
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isInstalled(activity, platform);
    }

    static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        String pkg = platform.clientPackage();
        if (pkg == null) return true;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onComplete(platform, ACTION_DELETE, new HashMap<>());
    }

    private static final java.util.Map<SHARE_MEDIA, java.util.Map<String, String>> profiles = new HashMap<>();

    /** For tests only: the profile that the platform's client hands back when the user authorises. */
    public static synchronized void answerSignIn(SHARE_MEDIA platform, java.util.Map<String, String> profile) {
        if (profile == null) profiles.remove(platform); else profiles.put(platform, profile);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        java.util.Map<String, String> profile;
        synchronized (UMShareAPI.class) {
            profile = profiles.get(platform);
        }
        if (!isInstalled(activity, platform)) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable("没有安装应用"));
        } else if (profile != null) {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
        } else {
            listener.onCancel(platform, ACTION_GET_PROFILE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
