/*
 * Walks a playlist folder through its life: from the home screen's folder popup a new folder is
 * made with a name, summary and cover picture, a song is added to it, then it is opened for
 * editing, renamed and deleted. Saving goes through a loading screen that finishes by itself, and
 * each step is checked against the server's records. A second test opens the screen for a folder
 * not yet made and checks that delete still asks first.
 */
package com.example.threelibrary.add;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import com.belsatra.futuremail.HomeActivity;
import com.example.threelibrary.*;
import com.example.threelibrary.model.SuperBean;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AddFolderActivityTest extends MediaTestBase {
    @Test
    public void aFolderIsMadeFilledRenamedDeleted() throws Exception {
        login("t21");
        HomeActivity home = home();
        SuperBean song = new SuperBean(); // as Mp3Activity adds a song
        song.setFun(4);
        song.setmId("song1");
        home.showFolderPopup(song);
        // The add button in the popup opens the folder form for the song's fun value.
        home.folderPopup.findViewById(R.id.add_tag).performClick();
        AddFolderActivity screen = startNext(home, AddFolderActivity.class).get();
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText("night");
        ((EditText) screen.findViewById(R.id.summary)).setText("quiet");
        pickMedia(screen, "图片", picked("image/png", image("night.png")));
        screen.findViewById(R.id.submit).performClick();
        // Saving passes through the loading screen, which must finish and hand its result back
        // before the form closes.
        finishNext(screen, AddFolderLoadingActivity.class);
        Map<String, Object> folder = last("album");
        // Joining the three fields checks the name, summary and fun value in one assertion.
        assertEquals("night quiet 4", folder.get("name") + " " + folder.get("summary") + " " + folder.get("fun"));
        assertTrue(((String) folder.get("coverImg")).endsWith("/night.png"));

        home.showFolderPopup(song);
        // The new folder now appears in the popup; tapping its row selects it before confirming.
        tapRow(waitForText(home.folderPopup, "night"));
        home.folderPopup.findViewById(R.id.success).performClick();
        waitFor("the song in the folder", () -> server.records("folderRelation").stream()
                .anyMatch(r -> folder.get("mId").equals(r.get("folderMId")) && "song1".equals(r.get("itemMId"))));
        Intent edit = new Intent().putExtra("fun", 4).putExtra("albumMId", (String) folder.get("mId"));
        // With albumMId in the intent the form loads that folder, so the test waits for its saved
        // name to fill the field.
        screen = Robolectric.buildActivity(AddFolderActivity.class, edit).setup().get();
        EditText name = screen.findViewById(R.id.publish_circle_edit);
        waitFor("the name", () -> "night".equals(name.getText().toString()));
        name.setText("new");
        screen.findViewById(R.id.submit_button).performClick();
        // Waits for the loading screen started by the edit to finish before reading the renamed
        // record.
        waitFor("the change", startNext(screen, AddFolderLoadingActivity.class).get()::isFinishing);
        assertEquals("new", last("album").get("name"));
        screen.findViewById(R.id.del_button).performClick();
        // Delete asks in a dialog; confirming removes the folder on the server and closes the
        // form.
        tapInDialog("删除");
        waitFor("the screen to close", screen::isFinishing);
        assertTrue(server.records("album").stream().noneMatch(a -> folder.get("mId").equals(a.get("mId"))));
    }

    /** A folder not yet made: delete asks, without a name. */
    @Test
    public void aNewFolderAsksBeforeDeleting() throws Exception {
        login("t22");
        // Without albumMId the form is for a folder not yet made.
        AddFolderActivity screen = Robolectric.buildActivity(AddFolderActivity.class, new Intent().putExtra("fun", 4)).setup().get();
        screen.findViewById(R.id.del_button).performClick();
        waitForText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要删除");
    }
}
