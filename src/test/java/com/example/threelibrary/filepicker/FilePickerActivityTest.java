package com.example.threelibrary.filepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.R;
import com.example.threelibrary.util.FileSizeFormat;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import picker.FileSelectManager;

/** Picking files in the two tabs and seeing their total size. */
public class FilePickerActivityTest extends MediaTestBase {
    static File file(String folder, String name, int size) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** Taps the row of the shown list whose text starts with name. */
    static void tap(FilePickerActivity screen, String name) throws Exception {
        View row = waitForStart(screen.findViewById(R.id.fl_content), name);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    static View waitForStart(View root, String start) throws Exception {
        waitFor(start, () -> startsWith(root, start) != null);
        return startsWith(root, start);
    }

    static View startsWith(View root, String start) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start) && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = startsWith(((android.view.ViewGroup) root).getChildAt(i), start);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedFilesAddUpToTheirTotalSize() throws Exception {
        login("13800000071");
        file(Environment.DIRECTORY_DOWNLOADS, "report.pdf", 3000);
        file(Environment.DIRECTORY_DOCUMENTS, "notes.txt", 1200);
        file(Environment.DIRECTORY_DOWNLOADS, "song.wav", 5000);
        FileSelectManager.getInstance().selectedFiles.clear();
        FilePickerActivity screen = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        TextView size = screen.findViewById(R.id.tv_size);
        tap(screen, "report.pdf");
        tap(screen, "notes.txt");
        assertEquals("已选择：" + FileSizeFormat.format(4200), size.getText().toString());
        tap(screen, "notes.txt");
        assertEquals("已选择：" + FileSizeFormat.format(3000), size.getText().toString());

        screen.findViewById(R.id.btn_all).performClick();
        tap(screen, "Download/");
        tap(screen, "song.wav");
        assertEquals("已选择：" + FileSizeFormat.format(8000), size.getText().toString());
        assertEquals("确定(2/9)", ((TextView) screen.findViewById(R.id.tv_confirm)).getText().toString());
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, FileSelectManager.getInstance().selectedFiles.size());
    }
}
