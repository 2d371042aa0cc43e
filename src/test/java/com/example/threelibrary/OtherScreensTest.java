/*
 * Tests of the recommended members list, the read-aloud mode setting, the local read-aloud server
 * and the recommended apps list. Events posted on EventBus are collected into events once the test
 * registers this object, which chooseTheReadAloudMode does before its tap. Accounts are made and
 * signed in through the account helpers, and outcomes are read from started intents, cached values
 * and the test server's records.
 */
package com.example.threelibrary;

import static org.junit.Assert.*;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperTextView;
import com.belsatra.futuremail.HomeActivity;
import com.belsatra.futuremail.R;
import com.example.threelibrary.login.AccountTest;
import com.example.threelibrary.otherApp.TuijianActivity;
import com.example.threelibrary.util.*;

import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.*;

/** Recommended members (/myCunMinList), the read-aloud mode, the recommended apps (/appsTemp, /appInfo). */
public class OtherScreensTest extends AccountTest {
    /**
     * Filled by onEvent only while this test object is registered on EventBus.
     */
    final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage e) {
        events.add(e.getCode());
    }

    @Test
    public void browseMembersFromMineThenOpenOnesSpace() throws Exception {
        // Three accounts are signed in in turn and the last stays current; the middle one's uuid
        // is kept to check the first row and the space it opens.
        signedIn(newPhone());
        String other = signedIn(newPhone()).getUuid();
        signedIn(newPhone());
        var mine = openMine().get();
        tap(mine, R.id.mine_app_recommond);
        var list = startNext(mine, EmptyRecommendActivity.class).get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor("the members", () -> rv.getChildCount() > 1);
        // The first row must show the nickname the server holds for the kept account.
        assertEquals(account("uuid", other).get("nickname"), ((TextView) rv.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        rv.getChildAt(0).performClick();
        var space = started(mine);
        // The int and the string join into one text, so one assertion checks both: frame key 2011
        // with uuid abc reads 2011abc.
        assertEquals(2011 + other, space.getIntExtra("Frame_Key", 0) + space.getStringExtra("queryUuid"));
    }

    /** Reached from Mine's general settings (route 2029). */
    @Test
    public void chooseTheReadAloudMode() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        var mine = openMine().get();
        tap(mine, R.id.user_setting);
        assertEquals(2029, started(mine).getIntExtra("Frame_Key", 0));
        // The settings route only proves the frame key; the read settings screen is then built on
        // its own.
        var screen = Robolectric.buildActivity(ReadSettingActivity.class).setup().get();
        assertTrue(((SuperTextView) screen.findViewById(R.id.read_no)).getCbisChecked());
        // Registered before the tap, so the event the selection posts is recorded.
        EventBus.getDefault().register(this);
        tap(screen, R.id.read_select);
        // Choosing the option caches 3002 as the read type, posts event 10024 and saves the same
        // value on the server for this user.
        assertEquals("3002", TrStatic.getCacheValue("CacheKey_Read_Type"));
        assertTrue(events.contains(10024));
        waitFor("the saved mode", () -> server.records("readSetting").stream().anyMatch(r -> uuid.equals(r.get("uuid")) && "3002".equals(r.get("readType"))));
        tap(screen, R.id.read_no);
        // Turning reading off removes the cached read type instead of storing another value.
        assertNull(TrStatic.getCacheValue("CacheKey_Read_Type"));
    }

    /** The read-aloud server starts with the app, so the first text read finds it and plays. */
    @Test
    public void theFirstTextReadFindsTheReadAloudServer() throws Exception {
        consent();
        var home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String local = "http://127.0.0.1:" + AppConfig.app.localPort;
        // The server on the loopback port answers ok once the home screen has been set up.
        assertEquals("ok", new String(new java.net.URL(local + "/connectTest/test").openStream().readAllBytes()));
        com.example.threelibrary.model.CommonBean text = new com.example.threelibrary.model.CommonBean();
        text.setSummary("你好");
        // Event 10015 carries the text to read; the app caches the piece addresses under
        // urlList12, two of them for this text.
        TrStatic.postEventWithData(10015, text);
        waitFor("the read's pieces", () -> TrStatic.getCacheList("urlList12", String.class).size() == 2);
        waitFor("their playback", () -> home.player != null);
        // Each piece address points at the local server's getData path beginning with the read
        // text.
        assertTrue(TrStatic.getCacheList("urlList12", String.class).get(0).startsWith(local + "/getData/你好_"));
    }

    /** Nothing in the app opens the list of apps. */
    @Test
    public void browseTheAppsOpenOneAndDownloadIt() throws Exception {
        consent();
        // The screen is built directly, as the comment above notes nothing in the app leads to it.
        var apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        RecyclerView list = apps.findViewById(R.id.recyclerView);
        waitFor("the apps", () -> list.getChildCount() == 3);
        assertEquals("未来邮箱", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText());
        assertEquals("一句日记", ((TextView) list.getChildAt(1).findViewById(R.id.app_name)).getText());
        list.getChildAt(1).performClick();
        var page = startNext(apps, TuijianActivity.class).get();
        // The second app's page loads its name into the download label and its summary from the
        // server.
        waitFor("the app's page", () -> "下載一句日记".equals(text(page, R.id.down_text)));
        assertEquals("每天只写一句话，一年后读给自己听。", text(page, R.id.summary));
        tap(page, R.id.down);
        confirm();
        // The download is recorded by the server, then the page starts another activity to install
        // it.
        waitFor("the download", () -> server.records("download").stream().anyMatch(r -> r.get("url").toString().endsWith("/diary.apk")));
        waitFor("the installer", () -> started(page) != null);
    }
}
