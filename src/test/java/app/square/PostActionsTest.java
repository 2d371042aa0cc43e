/*
 * Tests the actions on a post in the square feed, checking both the row's views and the server's
 * records. Liking while signed out must open the login choice and send nothing, while signed in it
 * toggles the like count on the server and on screen. Reporting uses the dialog's first item,
 * blocking uses its eighth, and after a refresh the blocked author's post is gone. Deleting is
 * offered only on one's own post and needs a confirm in a second dialog.
 */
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
import com.example.threelibrary.login.ChooseLoginActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A post in the feed: like and unlike (signed in), report, block its author, delete one's own. */
public class PostActionsTest extends Square {
    /**
     * Counts the like records the server holds for one post.
     */
    private static long likes(String mId) {
        return server.records("like").stream().filter(l -> mId.equals(l.get("mId"))).count();
    }

    private static boolean reported(String key, String value, String type) {
        return server.records("report").stream().anyMatch(r -> value.equals(r.get(key)) && type.equals(r.get("typeName")));
    }

    @Test
    public void likeAndUnlikeFollowTheServerAndNeedSigningIn() throws Exception {
        consent();
        String mId = post(register("作者"), "求赞", "");
        // Another user likes the post first, so the row starts at 1 and the counts below read 1,
        // 2, 1.
        call("/squarePostLike?setlike=1&mId=" + mId + "&uuid=" + register("路人"));
        ForFrameActivity screen = frame(2004, new Bundle());
        View item = items(shows(screen.findViewById(R.id.recyclerView), 0, "求赞")).get(0);
        TextView count = item.findViewById(R.id.likes_total);
        assertEquals("1", count.getText().toString());
        // The unLike view is the one shown while the post is not yet liked; tapping it signed out
        // must open ChooseLoginActivity and leave the server's count at 1.
        item.findViewById(R.id.unLike).performClick();
        assertEquals(ChooseLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, likes(mId));

        login(register("我"));
        item.findViewById(R.id.unLike).performClick();
        waitFor("my like", () -> likes(mId) == 2 && "2".contentEquals(count.getText()));
        // After the like, the liked view is the one that removes it.
        item.findViewById(R.id.liked).performClick();
        waitFor("my unlike", () -> likes(mId) == 1 && "1".contentEquals(count.getText()));
    }

    @Test
    public void reportAPostAndBlockItsAuthor() throws Exception {
        consent();
        post(register("甲"), "甲帖", "");
        String spammer = register("乙");
        String mId = post(spammer, "广告", "");
        login(register("我"));
        ForFrameActivity screen = frame(2004, new Bundle());
        RecyclerView list = shows(screen.findViewById(R.id.recyclerView), 0, "广告");
        items(list).get(0).findViewById(R.id.report).performClick();
        // Item 0 is the report reason stored as "垃圾广告信息", keyed by the post's mId.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the report", () -> reported("mId", mId, "垃圾广告信息"));
        items(list).get(0).findViewById(R.id.report).performClick();
        // Item 7 blocks the author, stored as "屏蔽该用户" against the author's uuid in toUuid.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        waitFor("the block", () -> reported("toUuid", spammer, "屏蔽该用户"));

        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        waitFor("the list to settle", () -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        // After refresh the blocked author's post is gone, so the other post comes first.
        shows(list, 0, "甲帖");
    }

    @Test
    public void deleteMyOwnPostAfterConfirming() throws Exception {
        consent();
        String me = register("我");
        post(register("别人"), "别人帖", "");
        String mine = post(me, "我帖", "");
        login(me);
        RecyclerView list = shows(frame(2004, new Bundle()).findViewById(R.id.recyclerView), 0, "我帖");
        // Row 1 is the other user's post, whose menu button is hidden.
        assertEquals(View.GONE, items(list).get(1).findViewById(R.id.more_fun).getVisibility());
        items(list).get(0).findViewById(R.id.more_fun).performClick();
        // The first "删除" sits in the menu dialog; it opens a confirm dialog whose own "删除" is
        // tapped next.
        find(latestDialog(), "删除").performClick();
        assertTrue(texts(latestDialog()).contains("是否要删除这条圈子"));
        find(latestDialog(), "删除").performClick();
        // Deleted means no square record on the server still has this mId.
        waitFor("deleted", () -> server.records("square").stream().noneMatch(p -> mine.equals(p.get("mId"))));
        shows(list, 0, "别人帖");
    }
}
