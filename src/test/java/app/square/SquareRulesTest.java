package app.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

/** The server's rules under the square's jobs. */
public class SquareRulesTest extends Square {
    private static int code(String path) throws Exception {
        return JSON.parseObject(call(path)).getIntValue("typeCode");
    }

    @Test
    public void theServerGuardsPostsCommentsAndPages() throws Exception {
        String author = register("作者");
        String other = register("别人");
        String mId = post(author, "规则", "");
        assertEquals(1003, code("/insertDiscuss?content=x&mId=" + mId));
        assertEquals(1003, code("/squarePostLike?setlike=1&mId=" + mId));
        assertEquals(0, code("/delSquare?uuid=" + other + "&mId=" + mId));
        call("/insertDiscuss?content=x&uuid=" + author + "&mId=" + mId);
        call("/squarePostLike?setlike=1&uuid=" + author + "&mId=" + mId);
        assertTrue("no notice of one's own acts", server.records("notice").stream().noneMatch(n -> mId.equals(n.get("funMId"))));

        long cursor = JSON.parseObject(call("/squareList?listByuuid=" + author)).getLongValue("createTime");
        assertEquals(-1, code("/squareList?listByuuid=" + author + "&lastCreateTime=" + cursor));
        call("/insertReport?typeName=" + enc("屏蔽该用户") + "&uuid=" + other + "&toUuid=" + author);
        assertEquals(-1, code("/squareList?uuid=" + other + "&listByuuid=" + author));
        assertEquals(1, code("/delSquare?uuid=" + author + "&mId=" + mId));
    }
}
