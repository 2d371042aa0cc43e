package com.example.threelibrary.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.JustWebViewActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.square.Square;

/** The comment, like and system notices: listed page by page, marked read, opening their post or page. */
public class NoticeTest extends Square {
    private static RecyclerView rows(Activity screen, int count) throws Exception {
        RecyclerView list = list(screen, R.id.musiclist_recyclerview);
        waitFor(count + " notices", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void commentNoticesPageMarkReadAndOpenThePost() throws Exception {
        consent();
        String me = register("楼主");
        String mId = post(me, "我的动态", "");
        String other = register("评论者");
        for (int i = 1; i <= 12; i++) {
            call("/insertDiscuss?uuid=" + other + "&mId=" + mId + "&content=" + enc("评论" + i));
        }
        login(me);
        DiscussListActivity screen = Robolectric.buildActivity(DiscussListActivity.class).setup().get();
        RecyclerView list = rows(screen, 10);
        View first = items(list).get(0);
        assertTrue(texts(first).contains("评论者评论了你的动态|评论12|"));
        ((SmartRefreshLayout) screen.findViewById(R.id.musiclist_refreshlayout)).autoLoadMore();
        rows(screen, 12);

        first.findViewById(R.id.parent).performClick();
        assertEquals(View.GONE, items(list).get(0).findViewById(R.id.guanzhu).getVisibility());
        waitFor("read on the server", () -> server.records("notice").stream()
                .anyMatch(n -> me.equals(n.get("to")) && "评论12".equals(n.get("title")) && Integer.valueOf(1).equals(n.get("readed"))));
        SuperDetailActivity detail = startNext(screen, SuperDetailActivity.class).get();
        assertEquals(mId, detail.getIntent().getStringExtra("mId"));
    }

    @Test
    public void likeAndSystemNotices() throws Exception {
        consent();
        String me = register("被赞的人");
        String mId = post(me, "好看吗", "");
        call("/squarePostLike?uuid=" + register("点赞者") + "&mId=" + mId + "&setlike=1");
        login(me);
        LikeListActivity likes = Robolectric.buildActivity(LikeListActivity.class).setup().get();
        assertTrue(texts(items(rows(likes, 1)).get(0)).contains("点赞者赞了你的动态|好看吗|"));

        String page = "http://127.0.0.1:" + server.port() + "/files/notice.png";
        server.systemNotice(me, "系统通知", "版本更新了", page);
        SystemListActivity system = Robolectric.buildActivity(SystemListActivity.class).setup().get();
        View row = items(rows(system, 1)).get(0);
        assertTrue(texts(row).contains("系统通知|版本更新了|"));
        row.findViewById(R.id.parent).performClick();
        Intent web = startNext(system, JustWebViewActivity.class).getIntent();
        assertEquals(page, web.getStringExtra("webUrl"));
    }
}
