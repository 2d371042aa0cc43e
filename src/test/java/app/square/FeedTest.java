package app.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;

/** The square feed (frame 2004): browse, pull to refresh, load more. */
public class FeedTest extends Square {
    @Test
    public void browseRefreshAndLoadMore() throws Exception {
        consent();
        String author = register("小林");
        for (int i = 1; i <= 12; i++) {
            post(author, "动态" + i, "");
        }
        ForFrameActivity screen = frame(2004, new Bundle());
        RecyclerView list = list(screen, R.id.recyclerView);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertTrue(texts(items(list).get(0)).contains("小林|刚刚|动态12|"));

        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        waitFor("the second page", () -> list.getAdapter().getItemCount() >= 12);
        assertTrue(texts(items(list).get(11)).contains("动态1|"));
        assertTrue(texts(items(list).get(10)).contains("动态2|"));

        post(register("小王"), "新的动态", "");
        waitFor("the list to settle", () -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        waitFor("the refreshed first page", () -> texts(items(list).get(0)).contains("新的动态"));
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
