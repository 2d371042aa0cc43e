package app.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The circle screens (frames 2005, 200501 to 200504): header, follow, posts, collections, publishing. */
public class CircleTest extends Square {
    private static Bundle circle(String mId) {
        Bundle b = new Bundle();
        b.putString("mId", mId);
        return b;
    }

    /** The list once the header and a post are shown (item 0 is the header). */
    private static RecyclerView shows(ForFrameActivity screen, String header, String top) throws Exception {
        RecyclerView list = list(screen, R.id.recyclerView);
        waitFor(header + " / " + top, () -> list.getAdapter().getItemCount() > 1
                && texts(items(list).get(0)).contains(header) && texts(items(list).get(1)).contains(top));
        return list;
    }

    private static boolean following(String me) {
        return server.records("categoryFollow").stream().anyMatch(f -> me.equals(f.get("uuid")) && "101".equals(f.get("friendUuid")));
    }

    @Test
    public void circleHeaderItsPostsFollowAndUnfollow() throws Exception {
        consent();
        String author = register("圈主");
        post(author, "圈子里的动态", "&secondCategoryMId=101");
        post(author, "别的圈子", "&secondCategoryMId=102");
        String me = register("我");
        login(me);
        RecyclerView list = shows(frame(2005, circle("101")), "家园广场", "圈子里的动态");
        TextView follow = items(list).get(0).findViewById(R.id.guanzhu);
        waitFor("the follow button", () -> "关注".contentEquals(follow.getText()) && follow.hasOnClickListeners());

        follow.performClick();
        waitFor("followed", () -> following(me) && "已关注".contentEquals(follow.getText()));
        follow.performClick();
        waitFor("unfollowed", () -> !following(me) && "关注".contentEquals(follow.getText()));
    }

    @Test
    public void theOtherCircleScreensShowTheirHeaderAndPosts() throws Exception {
        consent();
        post(register("亲友"), "亲友的动态", "&secondCategoryMId=102");
        for (int frame : new int[]{200501, 200502, 200503}) {
            shows(frame(frame, circle("102")), "亲友圈", "亲友的动态");
        }
    }

    @Test
    public void myCollectedPosts() throws Exception {
        consent();
        String mId = post(register("作者"), "值得收藏", "");
        post(register("作者二"), "没收藏的", "");
        String me = register("收藏者");
        login(me);
        call("/Ncollect?uuid=" + me + "&fun=2&status=1&mId=" + mId);
        ForFrameActivity screen = frame(200504, new Bundle());
        assertEquals("我的收藏", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        RecyclerView list = list(screen, R.id.recyclerView);
        waitFor("my collection", () -> list.getAdapter().getItemCount() == 1 && texts(items(list).get(0)).contains("值得收藏"));
    }

    @Test
    public void retryAFailedPublishFromTheBannerAndItAppearsOnTop() throws Exception {
        consent();
        String me = register("发布者");
        login(me);
        AppConfig.cacheDao.save(new PublishDraftRequest(TrStatic.failedCircleKey(), "{\"uploadPicsUrl\":\"\","
                + "\"qiniuPicsUrl\":\"\",\"content\":\"重发的动态\",\"selectTags\":\"101\",\"percent\":40}"));
        ForFrameActivity screen = frame(2005, circle("101"));
        View banner = screen.findViewById(R.id.failed_circle_lay);
        assertEquals(View.VISIBLE, banner.getVisibility());

        screen.findViewById(R.id.republish_circle_btn).performClick();
        RecyclerView list = list(screen, R.id.recyclerView);
        waitFor("the post on top", () -> list.getAdapter().getItemCount() > 1 && texts(items(list).get(1)).contains("重发的动态"));
        assertTrue(server.records("square").stream().anyMatch(p -> me.equals(p.get("uid")) && "101".equals(p.get("secondCategoryMId"))));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("", AppConfig.cacheDao.getValue(TrStatic.failedCircleKey()));
    }

    @Test
    public void cancelAFailedPublishFromTheBanner() throws Exception {
        consent();
        login(register("放弃者"));
        AppConfig.cacheDao.save(new PublishDraftRequest(TrStatic.failedCircleKey(), "{\"content\":\"不要了\",\"percent\":10}"));
        ForFrameActivity screen = frame(2004, new Bundle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.failed_circle_lay).getVisibility());
        screen.findViewById(R.id.cancel_circle_btn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.failed_circle_lay).getVisibility());
        assertEquals("", AppConfig.cacheDao.getValue(TrStatic.failedCircleKey()));
        screen.findViewById(R.id.write).performClick();
        assertTrue("the write button goes on to the publish screen", shadowNext(screen).contains("PublichCircleActivity"));
    }

    private static String shadowNext(ForFrameActivity screen) {
        android.content.Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        return next == null ? "" : next.getComponent().getClassName();
    }
}
