/*
 * Checks the letter editor that the home screen's write button opens: the draft cached under
 * "mail", the two length limits and the photo grid. Time is moved with the main looper's idleFor,
 * so the delayed draft save and the picker's repeat-tap guard are checked without real waiting.
 * Photos are fed in as picker results that carry temporary files. Grid tiles are inspected by
 * asking the adapter for fresh views.
 */
package com.belsatra.futuremail.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belsatra.futuremail.HomeActivity;
import com.belsatra.futuremail.LettersTest;
import com.belsatra.futuremail.R;
import com.example.threelibrary.model.MailBean;
import com.example.threelibrary.util.CacheStore;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Writing a letter: the draft, the length rules, the photos. */
public class PublishCircleActivityTest extends LettersTest {

    /**
     * Null when nothing is cached, so the first check can tell "not saved yet" apart from a saved
     * draft.
     */
    private static String draft(Activity screen) {
        MailBean mail = CacheStore.get(screen, "mail", MailBean.class);
        return mail == null ? null : mail.getContent();
    }

    @Test
    public void theDraftIsSavedWhenTypingStopsAndComesBackWithTheEditor() throws Exception {
        HomeActivity home = openHome();
        PublishCircleActivity editor = tap(home, R.id.write, PublishCircleActivity.class);
        type(editor.findViewById(R.id.publish_circle_edit), "十年后的我，你好");
        // The counter counts characters: "十年后的我，你好" is 8 of them, the comma included, out of 2000.
        assertEquals("8/2000", ((TextView) editor.findViewById(R.id.texted)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("not saved while typing may go on", draft(editor));
        // After 1 s nothing is saved, and after 4 s in all the draft is there, so the save waits
        // for a pause in typing of somewhere in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("十年后的我，你好", draft(editor));
        editor.finish();

        PublishCircleActivity again = tap(home, R.id.write, PublishCircleActivity.class);
        EditText edit = again.findViewById(R.id.publish_circle_edit);
        assertEquals("十年后的我，你好", edit.getText().toString());
        // The restored draft puts the cursor at its end.
        assertEquals(edit.length(), edit.getSelectionEnd());
    }

    @Test
    public void theEditorHoldsTheLengthRules() throws Exception {
        signIn();
        PublishCircleActivity editor = tap(openHome(), R.id.write, PublishCircleActivity.class);
        EditText edit = editor.findViewById(R.id.publish_circle_edit);
        type(edit, "  ");
        editor.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入内容", lastToast());

        type(edit, "信".repeat(1999));
        type(edit, "多");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("信件内容不能超过2000字", lastToast());
        // The editor holds the text at 2000 characters and says so with a toast, so the counter
        // reads "2000/2000".
        assertEquals(2000, edit.length());
        assertEquals("2000/2000", ((TextView) editor.findViewById(R.id.texted)).getText().toString());

        editor.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending has a lower limit than typing: 2000 characters pass the editor, but sending
        // anything over 1200 is refused, and no next screen starts.
        assertEquals("字数过长，请限制在1200字以内", lastToast());
        assertNull("no next step", shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void photosAreAttachedThroughThePickerUpToThree() throws Exception {
        PublishCircleActivity editor = tap(openHome(), R.id.write, PublishCircleActivity.class);
        ListAdapter grid = ((GridView) editor.findViewById(R.id.publish_circle_grid)).getAdapter();
        // While fewer than three photos are attached, the grid shows one tile per photo plus an
        // add tile: 0 photos give 1 tile and 2 give 3, while 3 give 3 tiles with no add tile.
        assertEquals("only the add tile", 1, grid.getCount());

        pick(editor, 2);
        assertEquals("two photos and the add tile", 3, grid.getCount());
        assertEquals(View.VISIBLE, delete(editor, grid, 0).getVisibility());
        // Photo tiles show a delete icon; the add tile in the last position hides it.
        assertEquals(View.GONE, delete(editor, grid, 2).getVisibility());

        pick(editor, 1);
        assertEquals("three photos, no add tile", 3, grid.getCount());
        assertEquals(View.VISIBLE, delete(editor, grid, 2).getVisibility());

        // Deleting the first photo leaves two, so the add tile comes back at position 2.
        delete(editor, grid, 0).performClick();
        assertEquals(3, grid.getCount());
        assertEquals(View.GONE, delete(editor, grid, 2).getVisibility());
    }

    /** Taps the photo button and picks that many new pictures in the picker. */
    private static void pick(PublishCircleActivity editor, int count) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the picker ignores quick repeat taps
        editor.findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 3 marks the picker start, and receiveResult below answers that same intent.
        assertEquals(3, picker.requestCode);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each picked photo is a small non-empty file in the cache dir, so its path points at
            // a real file.
            File photo = File.createTempFile("photo", ".png", editor.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
            LocalMedia media = new LocalMedia();
            media.setPath(photo.getAbsolutePath());
            picked.add(media);
        }
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    private static View delete(PublishCircleActivity editor, ListAdapter grid, int position) {
        // Passes no convert view, so the adapter builds a fresh tile for that position; the tile's
        // delete icon is returned.
        return grid.getView(position, null, editor.findViewById(R.id.publish_circle_grid))
                .findViewById(R.id.notice_pic_grid_item_del);
    }
}
