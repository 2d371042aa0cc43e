/*
 * Tests the square feed on frame 2004 with twelve seeded posts: the first page shows ten, newest
 * first, and loading more brings the rest. After a new post by another user, a refresh puts it on
 * top and resets to ten rows, and loading more again pages on to all thirteen.
 */
package app.square;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;

/** The square feed (frame 2004): browse, load more, pull to refresh. */
public class FeedTest extends Square {
    @Test
    public void browseLoadMoreAndRefresh() throws Exception {
        consent();
        String author = register("小林");
        // Twelve posts with a page of ten leave two for the second page.
        for (int i = 1; i <= 12; i++) {
            post(author, "动态" + i, "");
        }
        ForFrameActivity screen = frame(2004, new Bundle());
        RecyclerView list = shows(screen.findViewById(R.id.recyclerView), 0, "小林|刚刚|动态12|");
        assertEquals(10, list.getAdapter().getItemCount());
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        // Index 11 is the twelfth row, so the oldest post ends the list after one load-more.
        shows(list, 11, "动态1|");

        post(register("小王"), "新帖", "");
        // Lets the load-more finish before a refresh is asked for, since the layout's state must
        // be back to None first.
        waitFor("the list to settle", () -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        shows(list, 0, "新帖");
        assertEquals(10, list.getAdapter().getItemCount());
        // the refreshed feed pages on to its end again
        waitFor("the list to settle", () -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // Thirteen posts now, so the oldest sits at index 12.
        shows(list, 12, "动态1|");
    }
}
