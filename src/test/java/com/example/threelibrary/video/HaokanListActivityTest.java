package com.example.threelibrary.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsatra.baselibrary.model.RemenBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The paged video list (/getHaokanList, 20 a page): each video once, and a tap plays it. */
public class HaokanListActivityTest extends VideoAppTest {

    @Test
    public void browseThePagesThenPickAVideo() throws Exception {
        HaokanListActivity list = open(HaokanListActivity.class, "{\"title\":\"好看视频\"}").get();
        // both of the page's requests answered: the refresh layout lets go of a pull when the second one ends
        waitFor("the first page", () -> list.dataList.size() == 20 && !requestsUnderWay());
        shadowOf(Looper.getMainLooper()).idle();
        RefreshLayout refresh = list.findViewById(com.example.threelibrary.R.id.refreshLayout);
        refresh.autoLoadMore();
        waitFor("the second page", () -> list.dataList.size() == server.records("video").size());
        assertFalse("no page after the last", refresh.autoLoadMore());
        Set<String> shown = new HashSet<>();
        for (RemenBean v : list.dataList) {
            assertEquals("each video once", true, shown.add(v.getmId()));
        }
        assertEquals(25, shown.size());

        RemenBean first = list.dataList.get(0);
        tap(list.findViewById(com.example.threelibrary.R.id.recyclerView), first.getId() + "_" + first.getName());
        BigVideoActivity player = started(BigVideoActivity.class).get();
        assertEquals(config.AppConstants.resourceHost + "/video/" + first.getmId() + ".mp4",
                player.getIntent().getStringExtra("videoUrl"));
    }
}
