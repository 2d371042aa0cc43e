package com.example.threelibrary;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.R;
import com.example.threelibrary.login.AccountTest;
import com.example.threelibrary.otherApp.TuijianActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The recommended apps (/appsTemp; nothing in the app opens this list), an app's page (/appInfo) and its download. */
public class AppsActivityTest extends AccountTest {
    @Test
    public void browseTheAppsOpenOneAndDownloadIt() throws Exception {
        consent();
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        RecyclerView list = apps.findViewById(R.id.recyclerView);
        waitFor("the apps", () -> list.getChildCount() > 0);
        assertEquals("未来邮箱", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText());
        list.getChildAt(0).findViewById(R.id.parent).performClick();
        TuijianActivity page = startNext(apps, TuijianActivity.class).get();
        waitFor("the app's page", () -> "下載未来邮箱".equals(text(page, R.id.down_text)));
        page.findViewById(R.id.down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the download", () -> server.records("download").stream().anyMatch(r -> String.valueOf(r.get("url")).endsWith("/files/apk/futuremail.apk")));
        waitFor("the installer", () -> started(page) != null);
    }
}
