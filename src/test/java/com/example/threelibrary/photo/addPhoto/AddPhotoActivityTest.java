package com.example.threelibrary.photo.addPhoto;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/** Adding photos to an album: the default one, or one chosen in the album picker. */
public class AddPhotoActivityTest extends MediaTestBase {
    @Test
    public void photosGoIntoTheChosenAlbum() throws Exception {
        String uuid = login("13800000041").getUuid();
        call("/createAlbum?uuid=" + uuid + "&name=%E5%AE%B6%E4%BA%BA&summary=");
        String family = (String) last("album").get("mId");
        // The visitor tab's "write" button (VisitorTabFragment).
        Intent write = new Intent().putExtra("fun", 302).putExtra("queryUuid", uuid);
        AddPhotoActivity screen = Robolectric.buildActivity(AddPhotoActivity.class, write).setup().get();
        TextView album = screen.findViewById(R.id.tag_type_title);
        waitFor("the default album", () -> "默认相册".equals(album.getText().toString()));

        screen.findViewById(R.id.publish_tag_layout).performClick();
        SearchAlbumActivity picker = startNext(screen, SearchAlbumActivity.class).get();
        tapRow(waitForText(picker.findViewById(R.id.categoryRecyclerView), "家人"));
        assertEquals("家人", album.getText().toString());

        tapCell(screen, R.id.publish_circle_grid, R.id.notice_pic_grid_item_pic, 0);
        tapInDialog("图片");
        pick(screen, picked("image/png", image("mum.png"), image("dad.png")));
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText("周末");
        screen.findViewById(R.id.submit).performClick();
        AddPhotoLoadingActivity loading = startNext(screen, AddPhotoLoadingActivity.class).get();
        waitFor("the photos", loading::isFinishing);
        returnResult(screen, loading);
        waitFor("the screen to close", screen::isFinishing);
        List<Map<String, Object>> photos = server.records("photo");
        assertEquals(2, photos.stream().filter(p -> family.equals(p.get("albumMId"))).count());
        assertEquals("周末", photos.get(photos.size() - 1).get("summary"));
    }

    @Test
    public void photosForAnAlbumOfSomeoneElseAreRefused() throws Exception {
        call("/createAlbum?uuid=" + login("13800000042").getUuid() + "&name=x");
        String other = (String) last("album").get("mId");
        String answer = call("/addPhotos?uuid=" + login("13800000043").getUuid() + "&albumMId=" + other + "&sImages=a.png");
        assertEquals(true, answer.contains("相册不存在"));
    }
}
