// Stand-in for MobTech's MobSDK (com.mob is not served): keeps the privacy-policy answer and the
// application context that ShareSDK and SMSSDK work with.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile Context context;
    private static volatile boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
