/*
 * Drives the file picker and upload screens under Robolectric against the test server. The picker
 * test writes two files, picks them through tap, and checks the size total, the confirm count and
 * the selection kept in FileSelectManager. The upload test collects EventBus messages through
 * onEvent and starts the upload screen with two images. It then reads the uploaded keys from the
 * posted message and checks that a put with a token of its own gets status 401.
 */
package com.example.threelibrary.filepicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.*;
import com.example.threelibrary.*;
import com.example.threelibrary.util.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import picker.FileSelectManager;

public class FilePickerActivityTest extends MediaTestBase {
    final List<EventMessage> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    /**
     * Waits for a view labelled name under the content frame, then clicks it through its parent,
     * whose cast means that parent must be a ListView.
     */
    static void tap(FilePickerActivity screen, String name) throws Exception {
        View content = screen.findViewById(R.id.fl_content);
        waitFor(name, () -> find(content, name, true) != null);
        View row = find(content, name, true);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void pickedFilesAddUp() throws Exception {
        login("t71");
        for (String f : new String[]{"Download/report.pdf", "Documents/notes.txt"}) {
            // Each file is f.length() * 100 bytes; both paths have 19 characters, so each file is
            // 1900 bytes and the two together are 3800.
            File file = new File(Environment.getExternalStoragePublicDirectory("x").getParent(), f);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[f.length() * 100]);
        }
        // The manager is a shared singleton, so selections left by earlier tests are dropped
        // before the screen is built.
        FileSelectManager.getInstance().selectedFiles.clear();
        FilePickerActivity screen = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        TextView size = screen.findViewById(R.id.tv_size);
        tap(screen, "report.pdf");
        tap(screen, "notes.txt");
        assertEquals("已选择：" + FileSizeFormat.format(3800), size.getText().toString());
        // Dropping report.pdf and then picking it again inside the Download folder brings the
        // total back to 3800.
        tap(screen, "report.pdf");
        screen.findViewById(R.id.btn_all).performClick();
        tap(screen, "Download/");
        tap(screen, "report.pdf");
        assertEquals("已选择：" + FileSizeFormat.format(3800), size.getText().toString());
        assertEquals("确定(2/9)", ((TextView) screen.findViewById(R.id.tv_confirm)).getText().toString());
        screen.findViewById(R.id.tv_confirm).performClick();
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(screen).getResultCode());
        assertEquals(2, FileSelectManager.getInstance().selectedFiles.size());
    }

    @Test
    public void aPageImagesAreUploadedAndTheirKeysHandedBack() throws Exception {
        login("t81");
        EventBus.getDefault().register(this);
        Intent upload = new Intent().putExtra("EventCode", 10030).putExtra("publish_circle_mode", 2) // as UniWebViewActivity
                .putExtra("publish_pic_list", image("page1.png") + "," + image("page2.png"));
        waitFor("the upload", Robolectric.buildActivity(FileUploadActivity.class, upload).setup().get()::isFinishing);
        List<?> keys = (List<?>) events.stream().filter(e -> e.getCode() == 10030).findFirst().get().getData();
        assertTrue(((String) keys.get(0)).endsWith("/page1.png"));
        assertTrue(server.records("upload").stream().anyMatch(u -> u.get("key").equals(keys.get(1))));
        // A one-slot array lets the callback lambda write the status, because captured locals must
        // be effectively final.
        int[] status = {0}; // the upload host takes only the tokens that the server issued
        TrStatic.createUploadManager().put(new byte[]{1}, "x.png", "made:up:eyJzY29wZSI6ImEiLCJkZWFkbGluZSI6OTk5OTk5OTk5OX0",
                (key, info, res) -> status[0] = info.statusCode, null);
        waitFor("the refusal", () -> status[0] == 401);
    }
}
