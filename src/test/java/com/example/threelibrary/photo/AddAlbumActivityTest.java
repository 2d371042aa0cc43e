package com.example.threelibrary.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Albums: made with images or with a video; the default album may not be deleted. */
public class AddAlbumActivityTest extends MediaTestBase {
    static AddAlbumActivity open(Intent extras) {
        return Robolectric.buildActivity(AddAlbumActivity.class, extras.putExtra("fun", 302)).setup().get();
    }

    /** Names the album, submits, and lets the loading screen upload and save it. */
    static Map<String, Object> save(AddAlbumActivity screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText(name);
        ((EditText) screen.findViewById(R.id.summary)).setText("旅行");
        screen.findViewById(R.id.submit).performClick();
        AddAlbumLoadingActivity loading = startNext(screen, AddAlbumLoadingActivity.class).get();
        waitFor("the album", loading::isFinishing);
        returnResult(screen, loading);
        waitFor("the screen to close", screen::isFinishing);
        Map<String, Object> album = last("album");
        assertEquals(name, album.get("name"));
        return album;
    }

    @Test
    public void anAlbumIsMadeWithImages() throws Exception {
        login("13800000031");
        AddAlbumActivity screen = open(new Intent());
        tapCell(screen, R.id.publish_circle_grid, R.id.notice_pic_grid_item_pic, 0);
        tapInDialog("图片");
        pick(screen, picked("image/png", image("sea.png"), image("hill.png")));
        Map<String, Object> album = save(screen, "海边");
        assertEquals(2, server.records("photo").stream().filter(p -> album.get("mId").equals(p.get("albumMId"))).count());
        assertTrue(((String) album.get("coverImg")).endsWith("/sea.png"));
    }

    @Test
    public void anAlbumIsMadeWithAVideo() throws Exception {
        login("13800000032");
        AddAlbumActivity screen = open(new Intent());
        tapCell(screen, R.id.publish_circle_grid, R.id.notice_pic_grid_item_pic, 0);
        tapInDialog("视频");
        pick(screen, pickedVideo(video("trip")));
        Map<String, Object> album = save(screen, "旅途");
        Map<String, Object> photo = last("photo");
        assertEquals(album.get("mId"), photo.get("albumMId"));
        assertTrue(((String) photo.get("videoUrl")).endsWith("/trip.mp4"));
    }

    @Test
    public void theDefaultAlbumIsNotDeleted() throws Exception {
        String uuid = login("13800000033").getUuid();
        call("/getDefaultAlbum?uuid=" + uuid);
        String mId = (String) last("album").get("mId");
        AddAlbumActivity screen = open(new Intent().putExtra("albumMId", mId));
        waitFor("the album", () -> "默认相册".equals(((EditText) screen.findViewById(R.id.publish_circle_edit)).getText().toString()));
        screen.findViewById(R.id.del_button).performClick();
        waitFor("the refusal", () -> "默认相册不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("/delAlbum?uuid=" + uuid + "&albumMId=" + mId).contains("默认相册不能删除"));
    }
}
