/*
 * Tests AddPhotoActivity: choosing the target album through SearchAlbumActivity, adding picked
 * images, converting an over-limit video before upload, and dropping the conversion when the
 * screen is destroyed. open waits until the default album's title is shown, so each test starts
 * only after the screen has loaded its album. Results are read from the server's photo records.
 */
package com.example.threelibrary.photo.addPhoto;

import static org.junit.Assert.*;

import android.content.Intent;
import com.example.threelibrary.*;
import com.example.threelibrary.util.TrStatic;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AddPhotoActivityTest extends MediaTestBase {
    static ActivityController<AddPhotoActivity> open() throws Exception {
        Intent write = new Intent().putExtra("fun", 302); // the visitor tab's "write" button
        ActivityController<AddPhotoActivity> screen = Robolectric.buildActivity(AddPhotoActivity.class, write).setup();
        waitForText(screen.get().findViewById(R.id.tag_type_title), "默认相册");
        return screen;
    }

    /** The picker's answer for a video over the screen's limit (105 bytes a millisecond). */
    static Intent overTheLimit(String name) throws Exception {
        Intent picked = picked("video/mp4", video(name));
        picked.<LocalMedia>getParcelableArrayListExtra("extra_result_media").get(0).setSize(10000 * 105);
        return picked;
    }

    @Test
    public void photosGoIntoTheChosenAlbum() throws Exception {
        String uuid = login("t41").getUuid();
        call("/createAlbum?name=family&uuid=" + uuid);
        // The album just created is the latest album record.
        String family = (String) last("album").get("mId");
        AddPhotoActivity screen = open().get();
        screen.findViewById(R.id.publish_tag_layout).performClick();
        SearchAlbumActivity albums = startNext(screen, SearchAlbumActivity.class).get();
        // Taps the row once it shows family; the add screen's title then follows the choice.
        tapRow(waitForText(albums.findViewById(R.id.categoryRecyclerView), "family"));
        waitForText(screen.findViewById(R.id.tag_type_title), "family");
        pickMedia(screen, "图片", picked("image/png", image("mum.png"), image("dad.png")));
        screen.findViewById(R.id.submit).performClick();
        finishNext(screen, AddPhotoLoadingActivity.class);
        // Both images go into family.
        assertEquals(2, server.records("photo").stream().filter(p -> family.equals(p.get("albumMId"))).count());
        // Another user adding to family is refused with the server's reply that the album does not
        // exist.
        assertTrue(call("/addPhotos?sImages=a.png&albumMId=" + family + "&uuid=" + login("t42").getUuid())
                .contains("相册不存在"));
    }

    @Test
    public void aVideoOverTheLimitIsConvertedThenAdded() throws Exception {
        login("t43");
        AddPhotoActivity screen = open().get();
        long from = System.currentTimeMillis();
        pickMedia(screen, "视频", overTheLimit("long"));
        // The converted file's millisecond name is unknown, so a playable file is placed for each
        // millisecond around the pick; no metadata is added here.
        for (long t = from; t <= System.currentTimeMillis(); t++) { // the converted file is named by the time of the pick
            playable(new File(TrStatic.videoCacheDir, t + ".mp4").getPath());
        }
        // The pick counts once the conversion ends and selectedPaths holds one entry.
        waitFor("the converted video's cover", () -> screen.selectedPaths.size() == 1);
        screen.findViewById(R.id.submit).performClick();
        finishNext(screen, AddPhotoLoadingActivity.class);
        assertTrue(((String) last("photo").get("videoUrl")).matches(".*/\\d+\\.mp4"));
    }

    @Test
    public void leavingDuringTheConversionDropsIt() throws Exception {
        // The flag is set on the server and restored in finally, together with the client's copy,
        // so later tests are unaffected.
        server.config().put("hasPelveTra", true);
        try {
            login("t44");
            // Waits until the flag has reached the client's AppConfig.
            waitFor("the server's config", () -> AppConfig.config.hasPelveTra);
            ActivityController<AddPhotoActivity> screen = open();
            pickMedia(screen.get(), "视频", overTheLimit("left"));
            // Destroys the screen while the conversion is still running.
            screen.pause().stop().destroy();
            waitFor("the screen to go", () -> screen.get().isDestroyed());
            // No converted file may remain in the video cache.
            assertEquals(0, new File(TrStatic.videoCacheDir).list().length);
        } finally {
            server.config().put("hasPelveTra", false);
            AppConfig.config.hasPelveTra = false;
        }
    }
}
