package app.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.login.ChooseLoginActivity;

import org.junit.Test;

/** The rules the square's jobs rest on. */
public class SquareRulesTest extends Square {
    private static int code(String answer) {
        return JSON.parseObject(answer).getIntValue("typeCode");
    }

    @Test
    public void signedOutLikeAsksToSignIn() throws Exception {
        consent();
        String mId = post(register("作者"), "未登录点赞", "");
        ForFrameActivity screen = frame(2004, new Bundle());
        RecyclerView list = list(screen, R.id.recyclerView);
        waitFor("the post", () -> list.getAdapter().getItemCount() > 0 && texts(items(list).get(0)).contains("未登录点赞"));
        View item = items(list).get(0);
        item.findViewById(R.id.unLike).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.VISIBLE, item.findViewById(R.id.unLike).getVisibility());
        assertTrue(server.records("like").stream().noneMatch(l -> mId.equals(l.get("mId"))));
    }

    @Test
    public void theServerGuardsPostsCommentsAndPages() throws Exception {
        String author = register("作者");
        String other = register("别人");
        String mId = post(author, "规则", "");
        assertEquals(1003, code(call("/insertDiscuss?mId=" + mId + "&content=x")));
        assertEquals(1003, code(call("/squarePostLike?mId=" + mId + "&setlike=1")));
        assertEquals(0, code(call("/delSquare?uuid=" + other + "&mId=" + mId)));
        assertEquals(1, JSON.parseObject(call("/squareDetail?mId=" + mId)).getJSONArray("dataList").size());

        call("/insertDiscuss?uuid=" + author + "&mId=" + mId + "&content=" + enc("自己评论"));
        call("/squarePostLike?uuid=" + author + "&mId=" + mId + "&setlike=1");
        assertTrue("no notice for one's own acts", server.records("notice").stream().noneMatch(n -> mId.equals(n.get("funMId"))));

        JSONObject page = JSON.parseObject(call("/squareList?listByuuid=" + author + "&lastCreateTime=" + System.currentTimeMillis()));
        long cursor = page.getLongValue("createTime");
        assertEquals(-1, code(call("/squareList?listByuuid=" + author + "&lastCreateTime=" + cursor)));

        call("/insertReport?uuid=" + other + "&typeName=" + enc("屏蔽该用户") + "&toUuid=" + author + "&mId=" + mId);
        assertEquals(-1, code(call("/squareList?uuid=" + other + "&listByuuid=" + author)));
        assertEquals(1, code(call("/squareList?listByuuid=" + author)));
        assertEquals(1, code(call("/delSquare?uuid=" + author + "&mId=" + mId)));
        assertEquals(0, code(call("/squareDetail?mId=" + mId)));
    }
}
