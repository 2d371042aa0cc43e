package com.example.threelibrary.XPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.util.TrStatic;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The photo viewer's menu: save a photo to the gallery, collect it, delete it. */
public class CustomImageViewerPopupTest extends MediaTestBase {
    /** My album's photos in the viewer, as the album's page shows them, and its "more" menu opened. */
    static Photo viewAndOpenMenu(String tel) throws Exception {
        String uuid = login(tel).getUuid();
        call("/createAlbum?uuid=" + uuid + "&name=album&sImages=photo/" + tel + ".png");
        Map<String, Object> record = last("photo");
        Photo photo = new Photo();
        photo.setmId((String) record.get("mId"));
        photo.setImgUrl((String) record.get("imgUrl"));
        photo.setCanCollect(true);
        photo.setCanDel(true);
        List<Photo> photos = new ArrayList<>(List.of(photo));
        home();
        TrStatic.showImageViewer(photos, 0, null, null);
        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("1/1", ((android.widget.TextView) viewer.findViewById(R.id.count_total)).getText().toString());
        viewer.findViewById(R.id.more_fun).performClick();
        return photo;
    }

    static void tapMenu(String title) throws Exception {
        tapRow(waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
    }

    @Test
    public void aPhotoIsSavedToTheGallery() throws Exception {
        viewAndOpenMenu("13800000061");
        tapMenu("下载");
        waitFor("the saved photo", () -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        List<String> saved = TrStatic.getCacheList("mydonwImgList", String.class);
        assertTrue(new File(saved.get(saved.size() - 1)).length() > 0);
    }

    @Test
    public void aPhotoIsCollected() throws Exception {
        Photo photo = viewAndOpenMenu("13800000062");
        tapMenu("收藏");
        waitFor("the collection", () -> server.records("collect").stream()
                .anyMatch(c -> photo.getmId().equals(c.get("collectId")) && Integer.valueOf(26).equals(c.get("collectType"))));
        waitFor("the toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPhotoIsDeleted() throws Exception {
        Photo photo = viewAndOpenMenu("13800000063");
        tapMenu("删除");
        waitFor("the photo gone", () -> server.records("photo").stream().noneMatch(p -> photo.getmId().equals(p.get("mId"))));
    }
}
