package com.example.threelibrary.photo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import com.example.threelibrary.*;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddAlbumActivityTest extends MediaTestBase {
    static AddAlbumActivity open(Intent extras) {
        return Robolectric.buildActivity(AddAlbumActivity.class, extras.putExtra("fun", 302)).setup().get();
    }

    static Map<String, Object> save(AddAlbumActivity screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText(name);
        screen.findViewById(R.id.submit).performClick();
        finishNext(screen, AddAlbumLoadingActivity.class);
        assertEquals(name, last("album").get("name"));
        return last("album");
    }

    @Test
    public void anAlbumIsMadeWithAVideo() throws Exception {
        login("t32");
        AddAlbumActivity screen = open(new Intent());
        pickMedia(screen, "视频", picked("video/mp4", video("trip")));
        assertEquals(save(screen, "trip").get("mId"), last("photo").get("albumMId"));
        assertTrue(((String) last("photo").get("videoUrl")).endsWith("/trip.mp4"));
    }

    @Test
    public void theDefaultAlbumIsNotDeleted() throws Exception {
        String uuid = login("t33").getUuid();
        String mId = call("/getDefaultAlbum?uuid=" + uuid).replaceAll(".*\"mId\":\"(\\d+)\".*", "$1");
        AddAlbumActivity screen = open(new Intent().putExtra("albumMId", mId));
        waitForText(screen.findViewById(R.id.publish_circle_edit), "默认相册");
        screen.findViewById(R.id.del_button).performClick();
        waitFor("the refusal", () -> "默认相册不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("/delAlbum?uuid=" + uuid + "&albumMId=" + mId).contains("默认相册不能删除"));
    }
}
