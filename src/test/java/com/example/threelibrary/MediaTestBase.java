/*
 * Helpers for Robolectric tests of publishing and photos. A test can open the home screen after
 * consent, log a user in against the test server and store that user where the app reads it, write
 * small PNG files and make the media retriever report one as a video, and hand chosen files back
 * to a screen as the picker's result. Text lookups walk the view tree depth first, and waitForText
 * waits until the text is shown, so taps on dialogs and rows land after the app has drawn them.
 */
package com.example.threelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.*;
import android.widget.*;
import com.belsatra.futuremail.*;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.*;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.*;
import java.util.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Publishing and photo tests: the app opened, a user logged in, picked files, taps, results. */
public abstract class MediaTestBase extends AppTest {
    @org.junit.Before
    public void freshPicker() throws Exception {
        // The field is static, so without this its value would carry over from a click made in an
        // earlier test; setting it to 0 makes each test start as if nothing had been clicked.
        var f = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
    }

    protected static HomeActivity home() {
        // setup() takes the activity through create, start and resume, so the home screen has run
        // its start-up work when this returns.
        consent();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    protected static UserInfo login(String tel) throws Exception {
        home();
        // Every account made here shares one password; the server's answer is parsed into a
        // UserInfo and stored under "userinfo", where the screens look for the logged-in user.
        UserInfo user = JsonParser.parseResult(call("/userinfo?tel=" + tel + "&password=pw1234"), UserInfo.class).getData();
        CacheStore.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        // Granting storage access up front keeps the picker and the save actions from stopping on
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        return user;
    }

    protected static String image(String name) throws Exception {
        // The file goes in the app's external files folder; a file already there with the same
        // name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (var out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    protected static String video(String name) throws Exception {
        // The bytes on disk are a PNG; only the metadata registered by playable makes the
        // retriever read the file as a video.
        return playable(image(name + ".mp4"));
    }

    /** What the media retriever reads of the video at the path: its size, length and middle frame. */
    protected static String playable(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, 18, "64"); // width
        ShadowMediaMetadataRetriever.addMetadata(path, 19, "48"); // height
        ShadowMediaMetadataRetriever.addMetadata(path, 9, "10000"); // duration
        // The frame time is in microseconds: 5,000,000 µs is 5 s, the middle of the 10000 ms
        // length set just above.
        ShadowMediaMetadataRetriever.addFrame(path, 5_000_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return path;
    }

    protected static Intent picked(String mime, String... paths) {
        ArrayList<LocalMedia> list = new ArrayList<>();
        for (String p : paths) {
            // Each entry gets a 10000 ms length and a size of 2048, whatever the file really
            // holds.
            LocalMedia m = LocalMedia.generateLocalMedia(p, mime);
            m.setRealPath(p);
            m.setDuration(10000);
            m.setSize(2048);
            list.add(m);
        }
        return new Intent().putParcelableArrayListExtra("extra_result_media", list);
    }

    protected static void pickMedia(Activity screen, String kind, Intent result) {
        GridView grid = screen.findViewById(R.id.publish_circle_grid);
        // The cell is built fresh from the adapter at position 0 and clicked, which opens the
        // choice dialog that tapInDialog answers with kind.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.notice_pic_grid_item_pic).performClick();
        tapInDialog(kind);
        // The result is delivered for the activity that the choice started, as if the picker had
        // returned RESULT_OK with the given list.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    protected static void tapInDialog(String text) {
        // One second of main-looper time lets the dialog finish showing before its views are
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, false).performClick();
    }

    protected static View find(View root, String text, boolean prefix) {
        // Only a TextView that is shown counts, so hidden copies of the same text are passed over.
        String t = root instanceof TextView && root.isShown() ? ((TextView) root).getText().toString() : null;
        if (t != null && (prefix ? t.startsWith(text) : t.equals(text))) {
            return root;
        }
        // Children are searched in order and the first match wins; a leaf that does not match
        // gives null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text, prefix);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    protected static View waitForText(View root, String text) throws Exception {
        waitFor(text, () -> find(root, text, false) != null);
        // The search runs again after the wait, so the view returned is the one shown at that
        // moment.
        return find(root, text, false);
    }

    protected static void tapRow(View inRow) {
        // Climbs from the tapped view to the ancestor with id parent, the row that carries the
        // click handler.
        while (inRow.getId() != R.id.parent) {
            inRow = (View) inRow.getParent();
        }
        inRow.performClick();
    }

    protected static void returnResult(Activity from, Activity done) {
        // Hands from the result code and intent that done set, keyed by the intent that started
        // done.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    protected static void finishNext(Activity from, Class<? extends Activity> screen) throws Exception {
        // The next screen must finish by itself; its result then goes back to from, which is
        // expected to close in turn.
        Activity next = startNext(from, screen).get();
        waitFor(screen.getSimpleName(), next::isFinishing);
        returnResult(from, next);
        waitFor("the screen to close", from::isFinishing);
    }

    protected static Map<String, Object> last(String kind) {
        List<Map<String, Object>> all = server.records(kind);
        // Gives an empty map when the server has no record of that kind, so get on the result
        // returns null instead of failing.
        return all.isEmpty() ? Map.of() : all.get(all.size() - 1);
    }
}
