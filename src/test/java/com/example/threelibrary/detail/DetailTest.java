/*
 * Builds posts on the test server and opens them in SuperDetailActivity. The cases are a text post
 * with comments and the discussion a comment leads to, a photo post whose photo is collected and
 * shown full screen, and video and article posts. A post is reached either from the feed frame
 * 2004 by clicking a row or one of its views, or by an intent carrying detailType and mId.
 * comments returns the RecyclerView placed first in msg_area, which holds the post at row 0 and
 * its comments further down.
 */
package com.example.threelibrary.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopupTest;
import com.example.threelibrary.video.BigVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.square.Square;

/** Post details: header, comments, a discussion, photos, a video, an article. */
public class DetailTest extends Square {
    private static RecyclerView comments(SuperDetailActivity d) {
        return (RecyclerView) ((ViewGroup) d.findViewById(R.id.msg_area)).getChildAt(0);
    }

    /**
     * Finds the feed row showing top, clicks the row itself or its child with id view when view is
     * not 0, and returns the detail screen that click starts.
     */
    private static SuperDetailActivity open(String top, int view) throws Exception {
        ForFrameActivity feed = frame(2004, new Bundle());
        View item = items(shows(feed.findViewById(R.id.recyclerView), 0, top)).get(0);
        (view == 0 ? item : item.findViewById(view)).performClick();
        return startNext(feed, SuperDetailActivity.class).get();
    }

    @Test
    public void postWithCommentsWriteOneAndOpenItsDiscussion() throws Exception {
        consent();
        String author = register("作者");
        String mId = post(author, "天气好", "");
        call("/insertDiscuss?fun=2&uuid=" + author + "&mId=" + mId + "&content=" + enc("评论一"));
        String me = register("读者");
        login(me);
        SuperDetailActivity detail = open("天气好", 0);
        // Row 0 is the post itself and row 2 is its existing comment.
        shows(shows(comments(detail), 0, "天气好"), 2, "评论一");
        // The first child of comment_area is the input box, with the text field at child 0 and the
        // send button at child 1.
        ViewGroup box = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.comment_area)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("说得好");
        box.getChildAt(1).performClick();
        // The new comment shows at row 3, after 評论一's row, and the server stores it under the
        // reader's uuid.
        shows(comments(detail), 3, "说得好");
        assertTrue(server.records("discuss").stream().anyMatch(d -> me.equals(d.get("uuid")) && "说得好".equals(d.get("content"))));

        // Clicking the comment row opens another SuperDetailActivity for that comment's
        // discussion, with detailType 504.
        items(comments(detail)).get(2).performClick();
        SuperDetailActivity discussion = startNext(detail, SuperDetailActivity.class).get();
        shows(comments(discussion), 0, "评论一");
        assertEquals("504", discussion.getIntent().getStringExtra("detailType"));
    }

    @Test
    public void photoPostAndFullScreenPhotos() throws Exception {
        consent();
        // The photos are files served by the test server itself, so the three addresses load.
        String pics = "http://127.0.0.1:" + server.port() + "/files/";
        String mId = post(register("摄影"), "三张", "&sImages=" + pics + "a.png," + pics + "b.png," + pics + "c.png");
        login(register("看客"));
        // Opened straight by intent with detailType "301" and fun 301.
        Intent jump = new Intent().putExtra("detailType", "301").putExtra("mId", mId).putExtra("fun", 301);
        SuperDetailActivity photo = Robolectric.buildActivity(SuperDetailActivity.class, jump).setup().get();
        RecyclerView grid = items(shows(comments(photo), 0, "三张")).get(0).findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Picks 收藏 from the second photo's menu through the image viewer test's helper.
        CustomImageViewerPopupTest.menu(items(grid).get(1).findViewById(R.id.image), "收藏");
        // The server keeps each image as a photo record, and b.png's mId is what the collect
        // record must name as collectId.
        Object b = server.records("photo").stream().filter(p -> mId.equals(p.get("albumMId"))
                && p.get("imgUrl").toString().endsWith("/b.png")).findFirst().get().get("mId");
        waitFor("the collection", () -> server.records("collect").stream().anyMatch(c -> b.equals(c.get("collectId"))));

        View item = items(shows(frame(2004, new Bundle()).findViewById(R.id.recyclerView), 0, "三张")).get(0);
        // Tapping the second image in the feed row opens a viewer dialog whose counter reads 2/3.
        items(item.findViewById(R.id.itemRecyclerView)).get(1).performClick();
        assertTrue(texts(latestDialog()).contains("2/3"));
    }

    @Test
    public void videoAndArticlePosts() throws Exception {
        consent();
        String video = "http://127.0.0.1:" + server.port() + "/files/v.mp4";
        // The cover is the encoded video address plus .png, and videoUrl is the file itself.
        post(register("拍客"), "视频", "&cover=" + enc(video + ".png") + "&videoUrl=" + video);
        SuperDetailActivity detail = open("视频", 0);
        // zuopin_wrap starts BigVideoActivity with the post's videoUrl.
        items(shows(comments(detail), 0, "视频")).get(0).findViewById(R.id.zuopin_wrap).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(BigVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("videoUrl"));

        post(register("转发者"), "好文章", "&articleMId=article1&quanziStype=5");
        // The article post is opened by clicking its article card, which shows the article's text
        // rather than the post's summary.
        SuperDetailActivity article = open("写下此刻的愿望，交给时间保管。", R.id.article_wrap); // the card shows the article
        // The detail's web helper loads /article/article1, and the page served there contains the
        // article title.
        String url = shadowOf(article.webDetailHelper.webView).getLastLoadedUrl();
        assertTrue(url.endsWith("/article/article1"));
        try (var page = new java.net.URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("给十年后的自己写一封信"));
        }
    }
}
