package com.example.threelibrary.photo.addPhoto;

import static org.junit.Assert.*;

import android.content.Intent;
import com.example.threelibrary.*;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AddPhotoActivityTest extends MediaTestBase {
    @Test
    public void photosGoIntoTheChosenAlbum() throws Exception {
        String uuid = login("t41").getUuid();
        call("/createAlbum?name=family&uuid=" + uuid);
        String family = (String) last("album").get("mId");
        Intent write = new Intent().putExtra("fun", 302); // the visitor tab's "write" button
        AddPhotoActivity screen = Robolectric.buildActivity(AddPhotoActivity.class, write).setup().get();
        waitForText(screen.findViewById(R.id.tag_type_title), "默认相册");
        screen.findViewById(R.id.publish_tag_layout).performClick();
        SearchAlbumActivity albums = startNext(screen, SearchAlbumActivity.class).get();
        tapRow(waitForText(albums.findViewById(R.id.categoryRecyclerView), "family"));
        waitForText(screen.findViewById(R.id.tag_type_title), "family");
        pickMedia(screen, "图片", picked("image/png", image("mum.png"), image("dad.png")));
        screen.findViewById(R.id.submit).performClick();
        finishNext(screen, AddPhotoLoadingActivity.class);
        assertEquals(2, server.records("photo").stream().filter(p -> family.equals(p.get("albumMId"))).count());
        assertTrue(call("/addPhotos?sImages=a.png&albumMId=" + family + "&uuid=" + login("t42").getUuid())
                .contains("相册不存在"));
    }
}
