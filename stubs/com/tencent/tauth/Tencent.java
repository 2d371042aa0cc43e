// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth is not served): keeps whether the user
// has granted the SDK's privacy permission.
package com.tencent.tauth;

public class Tencent {
    private static volatile boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }
}
