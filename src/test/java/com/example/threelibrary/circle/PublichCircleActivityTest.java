/*
 * Covers publishing to a circle and forwarding an article against the test server, whose recorded
 * requests the tests read back through last and server.records. A post goes from
 * PublichCircleActivity to PublichLoadingActivity, which uploads the picked media and posts to
 * square. The loading screen then returns a result that the publish screen turns into a toast.
 * Failures come from server.failNext or from holding the server's lock. A failed circle post is
 * kept under TrStatic.failedCircleKey until the circle's banner republishes it. Each test logs in
 * under a different id.
 */
package com.example.threelibrary.circle;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;
import app.square.Square;
import com.belsatra.baselibrary.model.ShareInfo;
import com.belsatra.futuremail.ForFrameActivity;
import com.belsatra.futuremail.HomeActivity;
import com.example.threelibrary.*;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.TrStatic;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublichCircleActivityTest extends MediaTestBase {
    /** As a circle's page opens it. */
    static PublichCircleActivity open() {
        // These are the extras a circle page sends: circle c7 titled 读书会, with the tag picker
        // enabled by needSelectTag.
        Intent intent = new Intent().putExtra("mId", "c7").putExtra("title", "读书会").putExtra("needSelectTag", true);
        return Robolectric.buildActivity(PublichCircleActivity.class, intent).setup().get();
    }

    /**
     * Fills in the text and submits, then lets the loading screen run to its end and hand back its
     * result. It then checks the success toast and that the last square post carries the text as
     * its summary.
     */
    static void submit(PublichCircleActivity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText(text);
        screen.findViewById(R.id.submit).performClick();
        finishNext(screen, PublichLoadingActivity.class);
        assertEquals("发布完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(text, last("square").get("summary"));
    }

    @Test
    public void imagesAreUploadedThenPosted() throws Exception {
        login("t01");
        PublichCircleActivity screen = open();
        pickMedia(screen, "图片", picked("image/png", image("a.png"), image("b.png")));
        submit(screen, "spring");
        // The second image's key must appear among the upload records, so the post only names
        // files that were uploaded.
        Object image = ((List<?>) last("square").get("sImages")).get(1);
        assertTrue(server.records("upload").stream().anyMatch(u -> u.get("key").equals(image)));
    }

    @Test
    public void oneVideoGoesUpWithItsCover() throws Exception {
        login("t02");
        PublichCircleActivity screen = open();
        pickMedia(screen, "视频", picked("video/mp4", video("clip")));
        submit(screen, "clip");
        // The posted videoUrl ends with the picked clip's name plus .mp4.
        assertTrue(((String) last("square").get("videoUrl")).endsWith("/clip.mp4"));
    }

    /** A video or the images picked, then removed from the grid: the words alone are posted. */
    @Test
    public void removedMediaLeaveATextPost() throws Exception {
        login("t04");
        String[] kinds = {"视频", "图片"};
        Intent[] picks = {picked("video/mp4", video("gone")), picked("image/png", image("gone.png"))};
        // The same check runs for each kind in turn on a fresh screen: pick a video or an image,
        // remove it from the grid, then post.
        for (int i = 0; i < kinds.length; i++) {
            PublichCircleActivity screen = open();
            pickMedia(screen, kinds[i], picks[i]);
            GridView grid = screen.findViewById(R.id.publish_circle_grid);
            // The grid adapter builds item 0 unattached here, and its delete button removes the
            // picked media.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.notice_pic_grid_item_del).performClick();
            submit(screen, "only words");
            assertTrue(((List<?>) last("square").get("sImages")).isEmpty());
        }
    }

    @Test
    public void textOnlyWithTheCircleChosenInThePicker() throws Exception {
        login("t03");
        PublichCircleActivity screen = open();
        TextView circle = screen.findViewById(R.id.tag_type_title);
        assertEquals("读书会", circle.getText().toString());
        // Built as the circle picker's answer would be, holding the chosen circle's mId and title.
        var chosen = new LunBoItemBean(); // as a circle picker answers
        chosen.setmId("c9");
        chosen.setTitle("photos");
        // An EventMessage with code 10008 carries the choice: the shown title switches to it, and
        // the post later goes to c9.
        EventBus.getDefault().post(new EventMessage().setCode(10008).setData(chosen));
        assertEquals("photos", circle.getText().toString());
        submit(screen, "words");
        assertEquals("c9", last("square").get("secondCategoryMId"));
        assertTrue(((List<?>) last("square").get("sImages")).isEmpty());
    }

    @Test
    public void backDuringTheUploadCancelsIt() throws Exception {
        login("t05");
        PublichCircleActivity screen = open();
        pickMedia(screen, "图片", picked("image/png", image("c.png")));
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText("never");
        ActivityController<PublichLoadingActivity> loading;
        // Holding the server's monitor keeps it from answering inside this block, so the upload is
        // still in flight when back is pressed.
        synchronized (server) { // the server is slow to answer: the upload goes on
            screen.findViewById(R.id.submit).performClick();
            loading = startNext(screen, PublichLoadingActivity.class);
            // Back is sent as a key event straight to onKeyDown, which offers a dialog whose 取消上传
            // button cancels the upload.
            loading.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            tapInDialog("取消上传");
            // The loading screen must finish while the server is still held, so the cancel cannot
            // depend on the upload ending.
            waitFor("the cancel", loading.get()::isFinishing);
        }
        // The loading screen is driven through the rest of its lifecycle before its result is
        // delivered to the publish screen.
        loading.pause().stop().destroy();
        returnResult(screen, loading.get());
        waitFor("the toast", () -> "发布失败fail_01".equals(ShadowToast.getTextOfLatestToast()));
        // The upload itself still reaches the server once the lock is released, yet no square post
        // carries the summary "never".
        waitFor("the upload", () -> String.valueOf(last("upload").get("key")).endsWith("/c.png"));
        assertFalse(server.records("square").stream().anyMatch(p -> "never".equals(p.get("summary"))));
    }

    @Test
    public void aFailedPostIsKeptAndRetriedFromTheCirclesBanner() throws Exception {
        // A post already in circle 101 gives the circle's feed a row to show above the failed one.
        Square.post(login("t06").getUuid(), "before", "&secondCategoryMId=101");
        // Opens the frame page for circle 101 and checks that row 0 shows 家园广场.
        ForFrameActivity circle = Square.frame(2005, Square.args("mId", "101"));
        Square.shows(circle.findViewById(R.id.recyclerView), 0, "家园广场");
        circle.findViewById(R.id.write).performClick();
        PublichCircleActivity screen = startNext(circle, PublichCircleActivity.class).get();
        pickMedia(screen, "图片", picked("image/png", image("e.png")));
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText("again");
        // Only /postSquare fails, so the image upload succeeds and the failure toast follows.
        server.failNext("/postSquare");
        screen.findViewById(R.id.submit).performClick();
        PublichLoadingActivity loading = startNext(screen, PublichLoadingActivity.class).get();
        waitFor("the failure", loading::isFinishing);
        returnResult(screen, loading);
        waitFor("the toast", () -> "发布失败fail_06".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.records("square").stream().anyMatch(p -> "again".equals(p.get("summary"))));

        circle = Square.frame(2005, Square.args("mId", "101"));
        // Reopening the circle makes it read the kept failed post, and failed_circle_lay is
        // visible while one is stored.
        var posts = Square.shows(circle.findViewById(R.id.recyclerView), 1, "before"); // the circle is in
        assertEquals(View.VISIBLE, circle.findViewById(R.id.failed_circle_lay).getVisibility());
        // Republishing sends the stored post with circle 101 and the uploaded e.png. After that
        // the banner hides and the stored value is emptied.
        circle.findViewById(R.id.republish_circle_btn).performClick();
        Square.shows(posts, 1, "again");
        assertEquals(View.GONE, circle.findViewById(R.id.failed_circle_lay).getVisibility());
        assertEquals("101", last("square").get("secondCategoryMId"));
        assertTrue(((List<?>) last("square").get("sImages")).get(0).toString().endsWith("/e.png"));
        assertEquals("", AppConfig.cacheDao.getValue(TrStatic.failedCircleKey()));
    }

    @Test
    public void anArticleIsForwardedWithAComment() throws Exception {
        login("t11");
        HomeActivity home = home();
        ShareInfo info = new ShareInfo();
        info.setmId("article1");
        // The test waits for home.shareInfo to be set, then takes the latest dialog as the share
        // menu holding share_to_quanzi.
        TrStatic.fetchShareInfo(true, info, home); // the article's share menu, its card from the server
        waitFor("the share menu", () -> home.shareInfo != null);
        View toFeed = ShadowDialog.getLatestDialog().findViewById(R.id.share_to_quanzi);
        assertEquals(View.VISIBLE, toFeed.getVisibility());
        toFeed.performClick();
        PublichForwardArticleActivity screen = startNext(home, PublichForwardArticleActivity.class).get();
        waitForText(screen.findViewById(R.id.remen_title), "给十年后的自己写一封信");
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText("worth it");
        // The first submit is failed on purpose: the screen shows a generic error toast and stays
        // open, and the same button then succeeds.
        server.failNext("/postSquare");
        screen.findViewById(R.id.submit).performClick();
        waitFor("the failure", () -> "请求出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing()); // the text stays for another try
        screen.findViewById(R.id.submit).performClick();
        waitFor("the post", screen::isFinishing);
        // The forwarded post names the article by articleMId and keeps the comment as its summary.
        assertEquals("article1 worth it", last("square").get("articleMId") + " " + last("square").get("summary"));
    }
}
