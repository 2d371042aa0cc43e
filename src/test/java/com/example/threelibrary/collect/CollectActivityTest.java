package com.example.threelibrary.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.R;
import com.example.threelibrary.collect.folder.CollectImgActivity;
import com.example.threelibrary.collect.folder.CollectMp3Activity;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** My collections: all kinds, 20 a page with load-more and refresh; by kind; a video and a song opened. */
public class CollectActivityTest extends MediaTestBase {
    static void collect(String uuid, int type, String mId, String title) throws Exception {
        call("/Ncollect?status=1&uuid=" + uuid + "&fun=" + type + "&mId=" + mId + "&coverImg=cover/" + mId + ".png&title=" + title);
    }

    /** Nineteen articles, then a video, a song and a picture: 22 collections, the newest last. */
    static String collections(String tel) throws Exception {
        String uuid = login(tel).getUuid();
        for (int i = 1; i <= 19; i++) {
            collect(uuid, 3, "a" + i, "article" + i);
        }
        collect(uuid, 1, "v1", "video1");
        collect(uuid, 4, "s1", "song1");
        collect(uuid, 26, "p1", "picture1");
        return uuid;
    }

    static int rows(View screen) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void collectionsPageRefreshAndOpenByKind() throws Exception {
        String uuid = collections("13800000051");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        waitFor("the first page", () -> rows(root) == 20);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        waitFor("the second page", () -> rows(root) == 22);
        collect(uuid, 3, "a20", "article20");
        waitFor("a pull to refresh", refresh::autoRefresh);
        waitFor("the refreshed first page", () -> rows(root) == 20 && find(root, "article20") != null);

        tapRow(waitForText(screen.findViewById(R.id.categoryRecyclerView), "图片"));
        CollectImgActivity images = startNext(screen, CollectImgActivity.class).get();
        View imagesRoot = images.getWindow().getDecorView();
        waitForText(imagesRoot, "picture1");
        assertEquals(1, rows(imagesRoot));
    }

    @Test
    public void aCollectedVideoAndSongOpen() throws Exception {
        collections("13800000052");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        tapRow(waitForText(screen.getWindow().getDecorView(), "video1"));
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.threelibrary.video.BigVideoActivity", player.getComponent().getClassName());
        assertTrue(player.getStringExtra("videoUrl").endsWith("/video/v1.mp4"));

        tapRow(waitForText(screen.findViewById(R.id.categoryRecyclerView), "音乐"));
        CollectMp3Activity songs = startNext(screen, CollectMp3Activity.class).get();
        tapRow(waitForText(songs.getWindow().getDecorView(), "song1"));
        Intent mp3 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.threelibrary.Music.Mp3Activity", mp3.getComponent().getClassName());
        assertTrue(TrStatic.getXimaList().get(0).getPlayUrl64().endsWith("/file/music/s1.wav"));
        try (java.io.InputStream wav = new java.net.URL(TrStatic.getXimaList().get(0).getPlayUrl64()).openStream()) {
            assertEquals("RIFF", new String(wav.readNBytes(4), "US-ASCII"));
        }
    }
}
