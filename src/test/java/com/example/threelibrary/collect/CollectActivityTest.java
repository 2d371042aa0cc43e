/*
 * Seeds collections on the test server through /Ncollect and checks the collections screen: 20-row
 * pages, pull to refresh, opening a video, and the picture and music kinds on their own screens.
 * The last step fetches the first track of TrStatic.getXimaList and checks that its stream begins
 * with the RIFF header.
 */
package com.example.threelibrary.collect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.example.threelibrary.*;
import com.example.threelibrary.collect.folder.*;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.net.URL;
import org.junit.Test;
import org.robolectric.*;

public class CollectActivityTest extends MediaTestBase {
    /**
     * status=1 adds a collection of kind fun for the user, and the mId doubles as the title.
     */
    static void collect(String uuid, int type, String mId) throws Exception {
        call("/Ncollect?status=1&uuid=" + uuid + "&fun=" + type + "&mId=" + mId + "&title=" + mId);
    }

    static int rows(View root) {
        return ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void collectionsPageByKindAndOpen() throws Exception {
        String uuid = login("t51").getUuid();
        // 19 articles plus a video, a song and a picture make 22 entries: a first page of 20 and 2
        // more on load-more.
        for (int i = 1; i <= 19; i++) {
            collect(uuid, 3, "article" + i);
        }
        collect(uuid, 1, "video1");
        collect(uuid, 4, "song1");
        collect(uuid, 26, "picture1");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        waitFor("the first page", () -> rows(root) == 20);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        waitFor("the second page", () -> rows(root) == 22);
        // A 23rd entry is added after paging, so the refresh must reset to a 20-row first page
        // that includes it.
        collect(uuid, 3, "article20");
        // autoRefresh returns a boolean, so waitFor retries it until the refresh is accepted.
        waitFor("a pull to refresh", refresh::autoRefresh);
        waitFor("the new first page", () -> rows(root) == 20 && find(root, "article20", false) != null);

        tapRow(waitForText(root, "video1"));
        // Tapping a video collection starts a player with the server's /video/<mId>.mp4 address.
        assertTrue(next().getStringExtra("videoUrl").endsWith("/video/video1.mp4"));
        tapRow(waitForText(screen.findViewById(R.id.categoryRecyclerView), "图片"));
        View images = startNext(screen, CollectImgActivity.class).get().getWindow().getDecorView();
        waitForText(images, "picture1");
        assertEquals(1, rows(images));
        tapRow(waitForText(screen.findViewById(R.id.categoryRecyclerView), "音乐"));
        tapRow(waitForText(startNext(screen, CollectMp3Activity.class).get().getWindow().getDecorView(), "song1"));
        assertEquals("com.example.threelibrary.Music.Mp3Activity", next().getComponent().getClassName());
        // The track handed to Mp3Activity points at a file served as WAV, whose first four bytes
        // are RIFF.
        try (var wav = new URL(TrStatic.getXimaList().get(0).getPlayUrl64()).openStream()) {
            assertEquals("RIFF", new String(wav.readNBytes(4)));
        }
    }
}
