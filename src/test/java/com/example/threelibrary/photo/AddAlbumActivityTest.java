/*
 * Tests album creation from AddAlbumActivity by feeding in the media picker's result and reading
 * back the server's latest album and photo records. save names the album, submits it and lets the
 * loading screen finish. A video over the size limit is converted first and then uploaded under a
 * time-based name. Deleting the default album is refused by both the screen and the server.
 */
package com.example.threelibrary.photo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import com.example.threelibrary.*;
import com.example.threelibrary.util.TrStatic;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class AddAlbumActivityTest extends MediaTestBase {
    static AddAlbumActivity open(Intent extras) {
        return Robolectric.buildActivity(AddAlbumActivity.class, extras.putExtra("fun", 302)).setup().get();
    }

    static Map<String, Object> save(AddAlbumActivity screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText(name);
        screen.findViewById(R.id.submit).performClick();
        finishNext(screen, AddAlbumLoadingActivity.class);
        // The latest album record must be the one just saved.
        assertEquals(name, last("album").get("name"));
        return last("album");
    }

    @Test
    public void anAlbumIsMadeWithAVideo() throws Exception {
        login("t32");
        AddAlbumActivity screen = open(new Intent());
        pickMedia(screen, "视频", picked("video/mp4", video("trip")));
        assertEquals(save(screen, "trip").get("mId"), last("photo").get("albumMId"));
        // A video that was not converted keeps its own name in the stored url.
        assertTrue(((String) last("photo").get("videoUrl")).endsWith("/trip.mp4"));
    }

    @Test
    public void aVideoOverTheLimitIsConvertedThenAdded() throws Exception {
        login("t34");
        AddAlbumActivity screen = open(new Intent());
        Intent picked = picked("video/mp4", video("hike"));
        // 10000 * 105 = 1,050,000 bytes.
        picked.<LocalMedia>getParcelableArrayListExtra("extra_result_media").get(0).setSize(10000 * 105); // 105 bytes a millisecond
        long from = System.currentTimeMillis();
        pickMedia(screen, "视频", picked);
        // The exact millisecond is unknown, so each millisecond from just before the pick up to
        // now gets a playable file with metadata.
        for (long t = from; t <= System.currentTimeMillis(); t++) { // the converted file, named by the time of the pick
            String converted = playable(new File(TrStatic.videoCacheDir, t + ".mp4").getPath());
            // Key 9 is MediaMetadataRetriever's duration key; the frame below is set at
            // 1,800,000,000 µs, half of that hour.
            ShadowMediaMetadataRetriever.addMetadata(converted, 9, "3600000"); // an hour in a small file
            ShadowMediaMetadataRetriever.addFrame(converted, 1_800_000_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        waitFor("the converted video's cover", () -> screen.photoPaths.size() == 1);
        save(screen, "hike");
        assertTrue(((String) last("photo").get("videoUrl")).matches(".*/\\d+\\.mp4"));
    }

    @Test
    public void theDefaultAlbumIsNotDeleted() throws Exception {
        String uuid = login("t33").getUuid();
        // Keeps only the digits of mId from the reply; for example, {"mId":"42"} becomes 42.
        String mId = call("/getDefaultAlbum?uuid=" + uuid).replaceAll(".*\"mId\":\"(\\d+)\".*", "$1");
        AddAlbumActivity screen = open(new Intent().putExtra("albumMId", mId));
        waitForText(screen.findViewById(R.id.publish_circle_edit), "默认相册");
        screen.findViewById(R.id.del_button).performClick();
        waitFor("the refusal", () -> "默认相册不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // The server also refuses the same deletion when it is called directly.
        assertTrue(call("/delAlbum?uuid=" + uuid + "&albumMId=" + mId).contains("默认相册不能删除"));
    }
}
