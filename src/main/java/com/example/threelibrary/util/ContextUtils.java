/*
 * Tells whether a Context may still be used for UI work. Activities that are finishing or
 * destroyed count as dead, including an Activity wrapped directly in one ContextWrapper. Every
 * other context, such as the application context, counts as alive.
 */
package com.example.threelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtils {
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            return !isActivityDead((Activity) context);
        }else if(context instanceof ContextWrapper){
            ContextWrapper cw  = (ContextWrapper) context;
            // Only one layer is unwrapped; an Activity nested two wrappers deep falls through and
            // is reported alive.
            if(cw.getBaseContext() instanceof Activity){
                return !isActivityDead((Activity)((ContextWrapper)context).getBaseContext());
            }
        }
        return true;
    }

    private static boolean isActivityDead(Activity activity) {
        if (activity == null) return true;
        return activity.isFinishing() || activity.isDestroyed();
    }
}
