package app.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a person does to a post in the feed: like and unlike, report, block its author, delete one's own. */
public class PostActionsTest extends Square {
    /** The feed once it shows the text on top (the server holds the other tests' posts too). */
    private static RecyclerView feed(ForFrameActivity screen, String top) throws Exception {
        RecyclerView list = list(screen, R.id.recyclerView);
        waitFor(top + " on top", () -> list.getAdapter().getItemCount() > 0 && texts(items(list).get(0)).contains(top));
        return list;
    }

    private static long likes(String mId) {
        return server.records("like").stream().filter(l -> mId.equals(l.get("mId"))).count();
    }

    @Test
    public void likeAndUnlikeFollowTheServer() throws Exception {
        consent();
        String mId = post(register("作者"), "求点赞", "");
        call("/squarePostLike?uuid=" + register("路人") + "&mId=" + mId + "&setlike=1");
        login(register("我"));
        View item = items(feed(frame(2004, new Bundle()), "求点赞")).get(0);
        TextView count = item.findViewById(R.id.likes_total);
        assertEquals("1", count.getText().toString());

        item.findViewById(R.id.unLike).performClick();
        waitFor("my like on the server", () -> likes(mId) == 2);
        assertEquals("2", count.getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.liked).getVisibility());

        item.findViewById(R.id.liked).performClick();
        waitFor("my like gone from the server", () -> likes(mId) == 1);
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.unLike).getVisibility());
    }

    @Test
    public void reportAPostAndBlockItsAuthor() throws Exception {
        consent();
        post(register("甲"), "甲的动态", "");
        String spammer = register("乙");
        String mId = post(spammer, "乙的广告", "");
        login(register("我"));
        ForFrameActivity screen = frame(2004, new Bundle());
        RecyclerView list = feed(screen, "乙的广告");

        items(list).get(0).findViewById(R.id.report).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the report", () -> server.records("report").stream().anyMatch(r -> mId.equals(r.get("mId"))
                && "垃圾广告信息".equals(r.get("typeName"))));

        items(list).get(0).findViewById(R.id.report).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        waitFor("the block", () -> server.records("report").stream().anyMatch(r -> spammer.equals(r.get("toUuid"))
                && "屏蔽该用户".equals(r.get("typeName"))));
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        waitFor("the list to settle", () -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        waitFor("the author's posts hidden", () -> texts(items(list).get(0)).contains("甲的动态"));
    }

    @Test
    public void deleteMyOwnPostAfterConfirming() throws Exception {
        consent();
        String me = register("我");
        post(register("别人"), "别人的动态", "");
        String mine = post(me, "我的动态", "");
        login(me);
        RecyclerView list = feed(frame(2004, new Bundle()), "我的动态");
        assertEquals(View.GONE, items(list).get(1).findViewById(R.id.more_fun).getVisibility());

        items(list).get(0).findViewById(R.id.more_fun).performClick();
        tap(latestDialog(), "删除");
        assertTrue(texts(latestDialog()).contains("是否要删除这条圈子"));
        tap(latestDialog(), "删除");
        waitFor("the post deleted", () -> server.records("square").stream().noneMatch(p -> mine.equals(p.get("mId"))));
        waitFor("the post gone from the list", () -> texts(items(list).get(0)).contains("别人的动态"));
    }
}
