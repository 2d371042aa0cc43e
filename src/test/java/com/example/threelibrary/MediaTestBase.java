package com.example.threelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belsatra.futuremail.AppTest;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonParser;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** Helpers for the publishing and photo tests: a signed-in user, picked images, dialog taps. */
public abstract class MediaTestBase extends AppTest {
    /** The picker remembers its last opening across tests (a static): each test starts as a new run. */
    @org.junit.Before
    public void freshPicker() throws Exception {
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** The app as it opens after the privacy consent: the home screen, which the other screens need. */
    protected static com.belsatra.futuremail.HomeActivity home() {
        consent();
        return org.robolectric.Robolectric.buildActivity(com.belsatra.futuremail.HomeActivity.class).setup().get();
    }

    /** The app opened, then the phone number registered and the user stored as LoginActivity does; storage is granted. */
    protected static UserInfo login(String tel) throws Exception {
        home();
        String json = call("/userinfo?tel=" + tel + "&password=secret1");
        UserInfo user = JsonParser.parseResult(json, UserInfo.class).getData();
        CacheStore.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return user;
    }

    /** A picture file on the device, as the camera or the gallery leaves it. */
    protected static String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A 10 s clip of 2 KB on the device, whose frames and sizes the media retriever knows. */
    protected static String video(String name) throws Exception {
        String path = image(name + ".png").replace(".png", ".mp4");
        java.nio.file.Files.write(new File(path).toPath(), new byte[2048]);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, 5_000_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return path;
    }

    /** The picker's result for that clip: 10 s long, 2 KB (small enough to go up as it is). */
    protected static Intent pickedVideo(String path) {
        Intent result = picked("video/mp4", path);
        LocalMedia media = result.<LocalMedia>getParcelableArrayListExtra("extra_result_media").get(0);
        media.setDuration(10000);
        media.setSize(2048);
        return result;
    }

    /** The result intent that PictureSelector hands back for the picked files. */
    protected static Intent picked(String mime, String... paths) {
        ArrayList<LocalMedia> list = new ArrayList<>();
        for (String p : paths) {
            LocalMedia m = LocalMedia.generateLocalMedia(p, mime);
            m.setRealPath(p);
            list.add(m);
        }
        return new Intent().putParcelableArrayListExtra("extra_result_media", list);
    }

    /** Answers the picker that the screen opened last with these files. */
    protected static void pick(Activity screen, Intent result) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Taps the grid cell at position (the add tile when it is past the picked ones). */
    protected static void tapCell(Activity screen, int gridId, int imageId, int position) {
        GridView grid = screen.findViewById(gridId);
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(imageId).performClick();
    }

    /** Taps the view showing this text in the dialog shown last. */
    protected static void tapInDialog(String text) {
        // A second passes between taps (the picker ignores a tap within 600 ms of the last).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), text).performClick();
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Waits until the view shows a view with this text (a list filled from the server) and returns it. */
    protected static View waitForText(View root, String text) throws Exception {
        waitFor("\"" + text + "\"", () -> find(root, text) != null);
        return find(root, text);
    }

    /** Taps the list row (its view R.id.parent) that holds this view. */
    protected static void tapRow(View inRow) {
        View v = inRow;
        while (v.getId() != R.id.parent) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Lets the main looper run what is due. */
    protected static void shadowIdle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    protected static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The last record of a kind that the server holds. */
    protected static Map<String, Object> last(String kind) {
        java.util.List<Map<String, Object>> all = server.records(kind);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
