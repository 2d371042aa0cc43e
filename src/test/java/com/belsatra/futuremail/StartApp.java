package com.belsatra.futuremail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test of the suite (the README's start command runs it alone): starts the app from
 * the manifest's launcher against the server that the futuremail.server setting names, accepts the
 * privacy dialog as a person would, follows the screens it opens and prints the one that it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        String first = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(first).asSubclass(Activity.class)).setup().get();
        System.out.println("Started: " + screen.getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Privacy dialog shown: entering");
            dialog.findViewById(R.id.btn_enter).performClick();
        }
        for (int step = 0; step < 300; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("Opened: " + screen.getClass().getName());
            }
        }
        System.out.println("Reached screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
    }
}
