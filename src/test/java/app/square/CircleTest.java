/*
 * Tests the circle screens reached by frame numbers 2005 and 200501 to 200504, plus the
 * publish-failed banner on the square. Posts are seeded straight on the server with
 * secondCategoryMId picking a circle, and the checks look both at the screens and at server
 * records, such as categoryFollow for following a circle. One test taps the write button on circle
 * 999, whose detail never loads, to show that only frame 200504 still opens an editor. The last
 * test seeds a failed draft in the cache and cancels it from the banner.
 */
package app.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;

import org.junit.Test;

import cache.PublishDraftRequest;

/** The circle screens (2005, 200501-200504): header, follow, posts, collection, publish banner. */
public class CircleTest extends Square {
    /**
     * True while a categoryFollow record links me to circle "101", the mId the first test opens.
     */
    private static boolean following(String me) {
        return server.records("categoryFollow").stream().anyMatch(f -> me.equals(f.get("uuid")) && "101".equals(f.get("friendUuid")));
    }

    @Test
    public void circleHeaderPostsFollowAndUnfollow() throws Exception {
        consent();
        String author = register("圈主");
        post(author, "圈内", "&secondCategoryMId=101");
        post(author, "圈外", "&secondCategoryMId=102");
        String me = register("我");
        login(me);
        // Row 0 is the circle header, so the circle's own post is expected at row 1.
        RecyclerView list = shows(frame(2005, args("mId", "101")).findViewById(R.id.recyclerView), 1, "圈内");
        shows(list, 0, "家园广场");
        TextView follow = items(list).get(0).findViewById(R.id.guanzhu);
        // Waits for the listener as well as the label, since a click before the listener is
        // attached would do nothing.
        waitFor("the follow button", () -> "关注".contentEquals(follow.getText()) && follow.hasOnClickListeners());
        follow.performClick();
        waitFor("followed", () -> following(me) && "已关注".contentEquals(follow.getText()));
        follow.performClick();
        waitFor("unfollowed", () -> !following(me) && "关注".contentEquals(follow.getText()));
    }

    @Test
    public void theOtherCircleScreensAndMyCollection() throws Exception {
        consent();
        // Keeps this post's mId so it can be collected directly at the collect call below.
        String mId = post(register("亲友"), "亲友帖", "&secondCategoryMId=102");
        for (int frame : new int[]{200501, 200502, 200503}) {
            // Each screen must show the circle header "亲友圈" at row 0 and the post at row 1.
            shows(shows(frame(frame, args("mId", "102")).findViewById(R.id.recyclerView), 0, "亲友圈"), 1, "亲友帖");
        }
        // A post that is never collected, so the single row at the end shows the collection holds
        // collected posts only.
        post(register("作者"), "无", "");
        String me = register("收藏者");
        login(me);
        call("/Ncollect?fun=2&status=1&uuid=" + me + "&mId=" + mId);
        ForFrameActivity mine = frame(200504, new Bundle());
        assertEquals("我的收藏", ((TextView) mine.findViewById(R.id.title)).getText().toString());
        RecyclerView list = shows(mine.findViewById(R.id.recyclerView), 0, "亲友帖");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Write on a circle whose detail did not load: the screens that need it wait, the others open the editor. */
    @Test
    public void writeBeforeTheCircleLoads() throws Exception {
        consent();
        login(register("写者"));
        for (int frame : new int[]{2005, 200501, 200502, 200504}) {
            ForFrameActivity screen = frame(frame, args("mId", "999"));
            // Taps only after the circle request has ended, so each screen judges the write tap
            // with the circle detail known to be absent.
            waitFor("the circle's answer", () -> !requestsUnderWay());
            screen.findViewById(R.id.write).performClick();
            Intent editor = shadowOf(screen).getNextStartedActivity();
            // Passes only if an editor with an empty title started for 200504 and no such editor
            // started for the other frames; the frame number is the failure message.
            assertEquals(frame + "", frame == 200504, editor != null && "".equals(editor.getStringExtra("title")));
        }
    }

    @Test
    public void cancelAFailedPublishFromTheBanner() throws Exception {
        consent();
        String me = register("发布者");
        login(me);
        // Stores a failed draft under the failed-circle key; the square reads it to show the
        // banner.
        AppConfig.cacheDao.save(new PublishDraftRequest(TrStatic.failedCircleKey(), "{'content':'不要','percent':10}"));
        ForFrameActivity square = frame(2004, new Bundle());
        assertEquals(View.VISIBLE, square.findViewById(R.id.failed_circle_lay).getVisibility());
        square.findViewById(R.id.cancel_circle_btn).performClick();
        assertEquals(View.GONE, square.findViewById(R.id.failed_circle_lay).getVisibility());
        // Cancelling must leave an empty value under that key, not just hide the banner.
        assertEquals("", AppConfig.cacheDao.getValue(TrStatic.failedCircleKey()));
    }
}
