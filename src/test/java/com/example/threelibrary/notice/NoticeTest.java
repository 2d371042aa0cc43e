/*
 * Checks the notice lists against the test server. Comments, likes and system notices are created
 * on the server for a registered user, and then the matching list screen is built and its rows are
 * checked. Tapping a row is checked to clear its unread mark, set the read flag on the server, and
 * open the post or the web page.
 */
package com.example.threelibrary.notice;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.JustWebViewActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.square.Square;

/** Comment, like and system notices: pages, read marks, opening their post or page. */
public class NoticeTest extends Square {
    @Test
    public void commentNoticesPageMarkReadAndOpenThePost() throws Exception {
        consent();
        String me = register("楼主");
        String mId = post(me, "帖", "");
        String other = register("评论者");
        // Twelve comments, which is more than the first page of 10.
        for (int i = 1; i <= 12; i++) {
            call("/insertDiscuss?uuid=" + other + "&mId=" + mId + "&content=" + enc("评论" + i));
        }
        login(me);
        DiscussListActivity screen = Robolectric.buildActivity(DiscussListActivity.class).setup().get();
        // Row 0 holds the newest comment, 评论12.
        RecyclerView list = shows(screen.findViewById(R.id.musiclist_recyclerview), 0, "评论者评论了你的动态|评论12|");
        assertEquals(10, list.getAdapter().getItemCount());
        ((SmartRefreshLayout) screen.findViewById(R.id.musiclist_refreshlayout)).autoLoadMore();
        // The second page adds the other two, so row 11 is the oldest, 评论1.
        shows(list, 11, "评论1|");

        com.allen.library.SuperTextView unread = items(list).get(0).findViewById(R.id.guanzhu);
        assertEquals("未读|" + View.VISIBLE, unread.getLeftTextView().getText() + "|" + unread.getVisibility());
        items(list).get(0).performClick();
        // The mark is gone right after the tap, while the server's read flag is awaited next.
        assertEquals(View.GONE, items(list).get(0).findViewById(R.id.guanzhu).getVisibility());
        waitFor("read on the server", () -> server.records("notice").stream()
                .anyMatch(n -> "评论12".equals(n.get("title")) && Integer.valueOf(1).equals(n.get("readed"))));
        // Opening a comment notice starts the detail screen for the commented post.
        assertEquals(mId, startNext(screen, SuperDetailActivity.class).get().getIntent().getStringExtra("mId"));
    }

    @Test
    public void likeAndSystemNotices() throws Exception {
        consent();
        String me = register("被赞的人");
        String mId = post(me, "美", "");
        // Another user likes the post directly through the server.
        call("/squarePostLike?setlike=1&mId=" + mId + "&uuid=" + register("点赞者"));
        login(me);
        LikeListActivity likes = Robolectric.buildActivity(LikeListActivity.class).setup().get();
        shows(likes.findViewById(R.id.musiclist_recyclerview), 0, "点赞者赞了你的动态|美|");

        // A page on the local test server, which tapping the notice must open as webUrl.
        String page = "http://127.0.0.1:" + server.port() + "/files/notice.png";
        server.systemNotice(me, "系统通知", "版本更新了", page);
        SystemListActivity system = Robolectric.buildActivity(SystemListActivity.class).setup().get();
        items(shows(system.findViewById(R.id.musiclist_recyclerview), 0, "系统通知|版本更新了|")).get(0).performClick();
        assertEquals(page, startNext(system, JustWebViewActivity.class).getIntent().getStringExtra("webUrl"));
    }
}
