package com.example.threelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.belsatra.futuremail.HomeActivity;
import com.belsatra.futuremail.R;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.login.AccountTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check: on start (AppUpdater downloads the package, then installs it) and from the Mine tab. */
public class AppUpdaterTest extends AccountTest {
    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        String apk = "http://127.0.0.1:" + server.port() + "/files/apk/futuremail.apk";
        server.config().put("selfUpdate", 1);
        server.release().put("version", 13);
        server.release().put("appUrl", apk);
        server.release().put("title", "3.6 版");
        try {
            consent();
            HomeActivity home = startNext(Robolectric.buildActivity(BeginActivity.class).setup().get(), HomeActivity.class).get();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the download report", () -> server.records("download").stream().anyMatch(r -> apk.equals(r.get("url"))));
            Intent[] install = new Intent[1];
            waitFor("the installer", () -> (install[0] = started(home)) != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            server.config().put("selfUpdate", 0);
            server.release().put("version", 12);
        }
    }

    @Test
    public void theMineTabSaysWhenTheAppIsUpToDate() throws Exception {
        com.belsatra.futuremail.user.UserActivity mine = openMine().get();
        mine.findViewById(R.id.mine_app_update).performClick();
        waitFor("the answer", () -> "已经是最新版本，有好的意见可以联系我们哦".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains("/appUpdate"));
    }
}
