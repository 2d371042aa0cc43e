package com.example.threelibrary.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.video.BigVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.square.Square;

/** Post details: the header, the comments (write one, open a discussion), photos, a video, an article. */
public class DetailTest extends Square {
    private static RecyclerView comments(SuperDetailActivity d) {
        return (RecyclerView) ((ViewGroup) d.findViewById(R.id.msg_area)).getChildAt(0);
    }

    private static String shown(SuperDetailActivity d) {
        StringBuilder sb = new StringBuilder();
        for (View v : items(comments(d))) {
            sb.append(texts(v));
        }
        return sb.toString();
    }

    /** Opens the first post of the feed as a person taps it. */
    private static SuperDetailActivity openFirst(View tap) throws Exception {
        ForFrameActivity feed = frame(2004, new Bundle());
        RecyclerView list = list(feed, R.id.recyclerView);
        waitFor("the feed", () -> list.getAdapter().getItemCount() > 0);
        (tap == null ? items(list).get(0) : items(list).get(0).findViewById(tap.getId())).performClick();
        return startNext(feed, SuperDetailActivity.class).get();
    }

    @Test
    public void postWithCommentsWriteOneAndOpenItsDiscussion() throws Exception {
        consent();
        String author = register("作者");
        String mId = post(author, "今天天气好", "");
        call("/insertDiscuss?uuid=" + author + "&mId=" + mId + "&fun=2&content=" + enc("第一条评论"));
        String me = register("读者");
        login(me);
        SuperDetailActivity detail = openFirst(null);
        waitFor("the post and its comment", () -> shown(detail).contains("今天天气好") && shown(detail).contains("第一条评论"));

        ViewGroup box = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.comment_area)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("说得好");
        box.getChildAt(1).performClick();
        waitFor("my comment listed", () -> shown(detail).contains("读者") && shown(detail).contains("说得好"));
        assertTrue(server.records("discuss").stream().anyMatch(d -> me.equals(d.get("uuid")) && "说得好".equals(d.get("content"))));

        items(comments(detail)).get(2).performClick();
        SuperDetailActivity discussion = startNext(detail, SuperDetailActivity.class).get();
        waitFor("the discussion", () -> shown(discussion).contains("作者") && shown(discussion).contains("第一条评论"));
        assertEquals("504", discussion.getIntent().getStringExtra("detailType"));
    }

    @Test
    public void photoPostDetailAndFullScreenPhotos() throws Exception {
        consent();
        String pics = "http://127.0.0.1:" + server.port() + "/files/";
        String mId = post(register("摄影师"), "三张照片", "&sImages=" + pics + "a.png," + pics + "b.png," + pics + "c.png");
        Intent jump = new Intent().putExtra("detailType", "301").putExtra("mId", mId).putExtra("fun", 301);
        SuperDetailActivity photo = Robolectric.buildActivity(SuperDetailActivity.class, jump).setup().get();
        waitFor("the photo post", () -> shown(photo).contains("三张照片"));
        RecyclerView grid = items(comments(photo)).get(0).findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());

        ForFrameActivity feed = frame(2004, new Bundle());
        RecyclerView list = list(feed, R.id.recyclerView);
        waitFor("the feed", () -> list.getAdapter().getItemCount() > 0);
        RecyclerView itemGrid = items(list).get(0).findViewById(R.id.itemRecyclerView);
        items(itemGrid).get(1).findViewById(R.id.image).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("2/3"));
    }

    @Test
    public void videoPostPlaysFullScreen() throws Exception {
        consent();
        String video = "http://127.0.0.1:" + server.port() + "/files/v.mp4";
        post(register("拍客"), "一段视频", "&videoUrl=" + video + "&cover=" + enc("http://127.0.0.1:" + server.port() + "/files/cover.png"));
        SuperDetailActivity detail = openFirst(null);
        waitFor("the video cover", () -> shown(detail).contains("一段视频"));
        items(comments(detail)).get(0).findViewById(R.id.zuopin_wrap).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(BigVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("videoUrl"));
    }

    @Test
    public void forwardedArticleOpensItsWebPageWithComments() throws Exception {
        consent();
        post(register("转发者"), "好文章", "&articleMId=art1&quanziStype=5");
        ForFrameActivity feed = frame(2004, new Bundle());
        RecyclerView list = list(feed, R.id.recyclerView);
        waitFor("the feed", () -> list.getAdapter().getItemCount() > 0);
        items(list).get(0).findViewById(R.id.article_wrap).performClick();
        SuperDetailActivity article = startNext(feed, SuperDetailActivity.class).get();
        WebView web = find(article.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/article/art1"));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
