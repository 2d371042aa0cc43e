package com.example.threelibrary.video;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.belsatra.futuremail.AppTest;
import com.belsatra.futuremail.HomeActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.util.TrStatic;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The video screens have no button of their own in the app: they open from a tile or banner that the
 * server sends (LunBoItemBean, TrStatic.handleJump: "video" plays one, "other" opens a screen by
 * name). The tests start the app from its launcher, reach home, then tap such a tile.
 */
public abstract class VideoAppTest extends AppTest {

    /**
     * A phone with free space and no downloads yet (the download table outlives a test), whose owner
     * allowed storage (Aria checks these, and the network).
     */
    protected static void phone() throws Exception {
        AppConfig.db.delete(DownFile.class);
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private boolean started;

    /** Launcher and home (once a test), then a tap on a tile of the kind ("video" or "other") and JSON. */
    protected void tapTile(String contentType, String json) throws Exception {
        if (!started) {
            started = true;
            consent();
            phone();
            BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
            startNext(begin, HomeActivity.class);
        }
        LunBoItemBean tile = new LunBoItemBean();
        tile.setContentType(contentType);
        tile.setResultJson(json);
        tile.setBundleExtra(json);
        TrStatic.handleJump(null, tile, new Bundle());
    }

    /** Opens a screen through a server tile ("other"), with extras as a JSON object. */
    protected <T extends Activity> ActivityController<T> open(Class<T> screen, String extras) throws Exception {
        tapTile("other", "{\"data\":{\"activity\":\"" + screen.getName() + "\",\"bundle\":" + extras + "}}");
        return started(screen);
    }

    /** The screen that the app started last, through its whole lifecycle. */
    protected static <T extends Activity> ActivityController<T> started(Class<T> screen) throws Exception {
        waitFor(screen.getSimpleName() + " to be started", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The server's latest record of a kind ("videoFile": a media file asked for, with its headers). */
    protected static Map<String, Object> last(String kind) {
        List<Map<String, Object>> all = server.records(kind);
        return all.get(all.size() - 1);
    }

    /**
     * Taps the view that shows the text, or is described so (an icon button): the last one laid out
     * (a full-screen player lies over the rest), or the row around it that takes the tap.
     */
    protected static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse("no view shows " + text, found.isEmpty());
        View v = found.get(found.size() - 1);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
