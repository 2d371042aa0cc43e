/*
 * Drives the launch screen in Robolectric through each consent path and checks what it leaves
 * behind: the cached "friendsMessage" flag, the SDK's policy grant, the home screen's letter count
 * read back from the server's "mail" records, the /getNewConfig request, and the "tongji" reports.
 * The first test clears the SDK grant itself and then accepts the dialog. The third calls
 * consent() first, so no dialog is shown and it goes straight on to HomeActivity.
 */
package com.belsatra.futuremail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BeginActivity;

import com.mob.MobSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: privacy consent, remote config, the home screen with the letter count, statistics. */
public class StartTest extends AppTest {
    @Test
    public void firstStartAsksConsentThenOpensHomeWithTheLetterCount() throws Exception {
        // Stores one letter on the server first, so the count that the home screen must show
        // cannot be zero.
        call("/insertMail?email=a@mail.example&content=%E4%BD%A0%E5%A5%BD&open=1");
        // Clears the grant, so isPolicyGranted can only be true later because tapping the enter
        // button ran the deferred start.
        MobSDK.submitPolicyGrantResult(false);
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_enter).performClick();
        assertEquals("ok", AppConfig.cacheDao.getValue("friendsMessage"));
        assertTrue("the deferred SDK start ran", MobSDK.isPolicyGranted());
        HomeActivity home = startNext(begin, HomeActivity.class).get();
        TextView count = home.findViewById(R.id.mail_count);
        // Read from the server rather than fixed, so letters that other tests left behind still
        // match.
        String expected = String.valueOf(server.records("mail").size());
        assertNotEquals("0", expected);
        waitFor("the letter count", () -> expected.equals(count.getText().toString()));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/getNewConfig")));
    }

    @Test
    public void exitClosesTheAppWithoutConsent() {
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(begin.isFinishing());
        assertNull(AppConfig.cacheDao.getValue("friendsMessage"));
    }

    @Test
    public void laterStartSkipsTheDialogAndReportsStartAndExit() throws Exception {
        consent();
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Reports already held are counted first, so the new start report sits at that index: with
        // 4 held, it is record 4.
        int reports = server.records("tongji").size();
        ActivityController<HomeActivity> home = startNext(begin, HomeActivity.class);
        waitFor("the start report", () -> server.records("tongji").size() > reports);
        assertTrue(java.util.Set.of("1", "2").contains(server.records("tongji").get(reports).get("t")));
        home.get().onBackPressed();
        waitFor("the exit report", () -> server.records("tongji").stream().anyMatch(r -> "3".equals(r.get("t"))));
    }
}
