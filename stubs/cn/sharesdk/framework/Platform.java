// Stand-in for ShareSDK's Platform (cn.sharesdk is not served). Signing in needs the platform's
// client app, which no device here has: showUser() answers the listener with onError when the
// client is missing, and onCancel when it is installed (no client can authorise this app here).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mob.MobSDK;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return !db.data.isEmpty();
    }

    public void removeAccount(boolean removeCookie) {
        db.data.clear();
    }

    /** Whether to sign in through the client app; here there is no other way, so it changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (listener == null) return;
        if (!MobSDK.isPolicyGranted()) {
            listener.onError(this, ACTION_USER_INFOR, new Throwable("隐私协议未同意"));
        } else if (!clientInstalled()) {
            listener.onError(this, ACTION_USER_INFOR, new Throwable("没有安装应用: " + name));
        } else {
            listener.onCancel(this, ACTION_USER_INFOR);
        }
    }

    private boolean clientInstalled() {
        Context context = MobSDK.getContext();
        String pkg = "QQ".equals(name) ? "com.tencent.mobileqq" : "com.tencent.mm";
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
