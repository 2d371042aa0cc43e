/*
 * Taps the home screen's user button and checks the started intent and its request code. It then
 * builds UserActivity from that same intent and checks that its container holds MineFragment.
 */
package com.belsatra.futuremail.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsatra.futuremail.HomeActivity;
import com.belsatra.futuremail.LettersTest;
import com.belsatra.futuremail.R;

import app.mine.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The user centre opens from the home screen's user button and hosts the Mine tab. */
public class UserActivityTest extends LettersTest {

    @Test
    public void theHomeScreensUserButtonOpensTheUserCentre() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.user).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets the buttons take taps again
        // The user centre is started for a result, so it shows up in the for-result queue with
        // request code 10, not among plain starts.
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UserActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(10, next.requestCode);
        // Built from the captured intent, so the centre sees any extras that the home screen
        // passed.
        UserActivity centre = Robolectric.buildActivity(UserActivity.class, next.intent).setup().get();
        assertTrue(centre.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MineFragment);
    }
}
