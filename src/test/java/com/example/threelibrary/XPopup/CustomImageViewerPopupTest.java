package com.example.threelibrary.XPopup;

import static org.junit.Assert.*;

import com.example.threelibrary.*;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.util.TrStatic;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.robolectric.shadows.*;

public class CustomImageViewerPopupTest extends MediaTestBase {
    static void menu(Photo photo, String action) throws Exception {
        TrStatic.showImageViewer(new ArrayList<>(List.of(photo)), 0, null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.more_fun).performClick();
        tapRow(waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action));
    }

    @Test
    public void savedCollectedDeleted() throws Exception {
        call("/createAlbum?name=a&sImages=photo/p.png&uuid=" + login("t61").getUuid());
        Photo photo = new Photo(); // as the album's page shows it
        photo.setmId((String) last("photo").get("mId"));
        photo.setImgUrl((String) last("photo").get("imgUrl"));
        photo.setCanCollect(true);
        photo.setCanDel(true);
        menu(photo, "下载");
        waitFor("the saved photo", () -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        List<String> saved = TrStatic.getCacheList("mydonwImgList", String.class);
        assertTrue(new File(saved.get(saved.size() - 1)).length() > 0);
        menu(photo, "收藏");
        waitFor("the collection", () -> photo.getmId().equals(last("collect").get("collectId")));
        assertEquals(26, last("collect").get("collectType"));
        menu(photo, "删除");
        waitFor("the photo gone", () -> server.records("photo").stream().noneMatch(p -> photo.getmId().equals(p.get("mId"))));
    }
}
