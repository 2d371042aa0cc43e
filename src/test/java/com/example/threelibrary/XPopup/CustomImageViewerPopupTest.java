/*
 * Checks the photo viewer's menu on an album page: a user makes two albums, and the page for the
 * first must list only its photo. Download, collect and delete are each reached by tapping the
 * photo, opening the viewer's menu and tapping the row holding the action's text, and each is
 * confirmed by a toast, a cached saved path or the server's records.
 */
package com.example.threelibrary.XPopup;

import static org.junit.Assert.*;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.square.Square;
import com.example.threelibrary.*;
import com.example.threelibrary.util.TrStatic;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.robolectric.shadows.*;

public class CustomImageViewerPopupTest extends MediaTestBase {
    /** Taps the picture, then the action in the viewer's menu. */
    public static void menu(View picture, String action) throws Exception {
        picture.performClick();
        // The more button in the viewer opens the menu whose rows hold the actions.
        ShadowDialog.getLatestDialog().findViewById(R.id.more_fun).performClick();
        tapRow(waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action));
    }

    @Test
    public void savedCollectedDeleted() throws Exception {
        String uuid = login("t61").getUuid();
        call("/createAlbum?name=a&sImages=photo/p.png&uuid=" + uuid);
        // Read right after the first album is made, so the last album and photo records are album
        // a and its photo.
        String album = (String) last("album").get("mId");
        Object photo = last("photo").get("mId");
        // A second album with another photo means the page must filter by album to hold one item.
        call("/createAlbum?name=b&sImages=photo/q.png&uuid=" + uuid);
        RecyclerView grid = Square.frame(2010, Square.args("albumMId", album)).findViewById(R.id.recyclerView);
        waitFor("the album's page", () -> grid.getAdapter().getItemCount() > 0);
        View picture = Square.items(grid).get(0).findViewById(R.id.image);
        assertEquals(1, grid.getAdapter().getItemCount()); // its own photo only
        menu(picture, "下载");
        waitFor("the saved photo", () -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        List<String> saved = TrStatic.getCacheList("mydonwImgList", String.class);
        // The newest saved path is the last in the cached list, and that file must have content.
        assertTrue(new File(saved.get(saved.size() - 1)).length() > 0);
        menu(picture, "收藏");
        waitFor("the collection", () -> photo.equals(last("collect").get("collectId")));
        // Collecting a photo is recorded with collect type 26 and the photo's id.
        assertEquals(26, last("collect").get("collectType"));
        menu(picture, "删除");
        waitFor("the photo gone", () -> server.records("photo").stream().noneMatch(p -> photo.equals(p.get("mId"))));
    }
}
