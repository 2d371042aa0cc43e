// Stand-in for XPopup's XPermission (com.lxj.xpopup is not served): checks runtime permissions
// and, when some are missing and the context is an Activity, asks for them through a headless
// fragment; the callback hears onGranted() or onDenied().
package com.lxj.xpopup.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class XPermission {
    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private SimpleCallback callback;

    private XPermission(Context context, String... groups) {
        this.context = context;
        for (String group : groups) {
            if ("STORAGE".equals(group)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if ("CAMERA".equals(group)) {
                permissions.add(Manifest.permission.CAMERA);
            } else {
                permissions.add(group);
            }
        }
    }

    /** groups: "STORAGE", "CAMERA" or a permission's own name. */
    public static XPermission create(Context context, String... groups) {
        return new XPermission(context, groups);
    }

    public XPermission callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            if (callback != null) callback.onGranted();
        } else if (context instanceof Activity) {
            FragmentManager fm = ((Activity) context).getFragmentManager();
            RequestFragment fragment = new RequestFragment();
            fragment.owner = this;
            fragment.missing = missing.toArray(new String[0]);
            fm.beginTransaction().add(fragment, "xpermission").commitAllowingStateLoss();
        } else if (callback != null) {
            callback.onDenied();
        }
    }

    /** Asks for the missing permissions once it is attached, reports, then removes itself. */
    public static class RequestFragment extends Fragment {
        XPermission owner;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle state) {
            super.onCreate(state);
            if (missing == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, 7301);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
            boolean granted = results.length > 0;
            for (int r : results) granted &= r == PackageManager.PERMISSION_GRANTED;
            if (owner != null && owner.callback != null) {
                if (granted) owner.callback.onGranted();
                else owner.callback.onDenied();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
