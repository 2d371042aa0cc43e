package com.example.threelibrary.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belsatra.futuremail.HomeActivity;
import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Folders: made from the folder popup with name, summary and images; a song added; edited; deleted. */
public class AddFolderActivityTest extends MediaTestBase {
    /** "添加到歌单" on a song (Mp3Activity's menu). */
    static SuperBean song() {
        SuperBean song = new SuperBean();
        song.setFun(4);
        song.setmId("song1");
        song.setTitle("添加到歌单");
        song.setCreate_title("新建歌单");
        return song;
    }

    @Test
    public void aFolderMadeFromThePopupThenHoldsTheSong() throws Exception {
        login("13800000021");
        HomeActivity home = home();
        home.showFolderPopup(song());
        home.folderPopup.findViewById(R.id.add_tag).performClick();
        AddFolderActivity screen = startNext(home, AddFolderActivity.class).get();
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText("睡前听");
        ((EditText) screen.findViewById(R.id.summary)).setText("安静的歌");
        tapCell(screen, R.id.publish_circle_grid, R.id.notice_pic_grid_item_pic, 0);
        tapInDialog("图片");
        pick(screen, picked("image/png", image("night.png")));
        screen.findViewById(R.id.submit).performClick();
        AddFolderLoadingActivity loading = startNext(screen, AddFolderLoadingActivity.class).get();
        waitFor("the folder", loading::isFinishing);
        returnResult(screen, loading);
        waitFor("the screen to close", screen::isFinishing);
        Map<String, Object> folder = last("album");
        assertEquals("睡前听", folder.get("name"));
        assertEquals("安静的歌", folder.get("summary"));
        assertEquals(4, folder.get("fun"));
        assertTrue(((String) folder.get("coverImg")).endsWith("/night.png"));

        home.showFolderPopup(song());
        View name = waitForText(home.folderPopup, "睡前听");
        tapRow(name);
        home.folderPopup.findViewById(R.id.success).performClick();
        waitFor("the song in the folder", () -> server.records("folderRelation").stream()
                .anyMatch(r -> folder.get("mId").equals(r.get("folderMId")) && "song1".equals(r.get("itemMId"))));
    }

    @Test
    public void aFolderIsRenamedThenDeleted() throws Exception {
        String uuid = login("13800000022").getUuid();
        call("/createFolder?uuid=" + uuid + "&fun=4&name=%E6%97%A7%E5%90%8D&summary=");
        String mId = (String) last("album").get("mId");
        home();
        Intent edit = new Intent().putExtra("fun", 4).putExtra("albumMId", mId);
        AddFolderActivity screen = Robolectric.buildActivity(AddFolderActivity.class, edit).setup().get();
        EditText name = screen.findViewById(R.id.publish_circle_edit);
        waitFor("the folder's name", () -> "旧名".equals(name.getText().toString()));
        name.setText("新名");
        screen.findViewById(R.id.submit_button).performClick();
        AddFolderLoadingActivity loading = startNext(screen, AddFolderLoadingActivity.class).get();
        waitFor("the change", loading::isFinishing);
        assertEquals("新名", last("album").get("name"));

        screen = Robolectric.buildActivity(AddFolderActivity.class, edit).setup().get();
        waitFor("the folder", () -> server.requests().contains("/alubumMIdDetail"));
        shadowIdle();
        screen.findViewById(R.id.del_button).performClick();
        tapInDialog("删除");
        waitFor("the screen to close", screen::isFinishing);
        assertNull(server.records("album").stream().filter(a -> mId.equals(a.get("mId"))).findAny().orElse(null));
    }
}
