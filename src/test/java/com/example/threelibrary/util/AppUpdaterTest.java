/*
 * Checks the update check against the test server. With selfUpdate set to 1 and a release of
 * version 13, starting the app shows an AlertDialog. Confirming it downloads the package URL,
 * which the server records, and an install intent with the APK MIME type is started. The finally
 * block puts back selfUpdate 0 and version 12, so later tests sharing the server see no update.
 * The second test taps the Mine tab's update entry and expects the up-to-date toast.
 */
package com.example.threelibrary.util;

import static org.junit.Assert.*;

import android.content.*;
import androidx.appcompat.app.AlertDialog;

import com.belsatra.futuremail.*;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.login.AccountTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** The update check: on start (AppUpdater downloads the package, then installs it), and from the Mine tab. */
public class AppUpdaterTest extends AccountTest {
    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The package URL points at the test server's own port, so the download is served locally.
        String apk = "http://127.0.0.1:" + server.port() + "/files/apk/futuremail.apk";
        server.config().put("selfUpdate", 1);
        server.release().put("version", 13);
        server.release().put("appUrl", apk);
        try {
            consent();
            var home = startNext(Robolectric.buildActivity(BeginActivity.class).setup().get(), HomeActivity.class).get();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            confirm();
            waitFor("the download report", () -> server.records("download").stream().anyMatch(r -> apk.equals(r.get("url"))));
            Intent[] install = new Intent[1];
            // The one-element array lets the polling lambda keep the intent it found.
            waitFor("the installer", () -> (install[0] = started(home)) != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            server.config().put("selfUpdate", 0);
            server.release().put("version", 12);
        }
    }

    @Test
    public void theMineTabSaysWhenTheAppIsUpToDate() throws Exception {
        openMine().get().findViewById(R.id.mine_app_update).performClick();
        waitFor("the answer", () -> "已经是最新版本，有好的意见可以联系我们哦".equals(ShadowToast.getTextOfLatestToast()));
    }
}
