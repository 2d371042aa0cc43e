package com.example.threelibrary.circle;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.belsatra.baselibrary.model.ShareInfo;
import com.belsatra.futuremail.HomeActivity;
import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.ShareMenuPopup;
import com.lxj.xpopup.XPopup;

import org.junit.Test;

import java.util.Map;

/** Forwarding an article to my feed with a comment, from the share sheet. */
public class PublichForwardArticleActivityTest extends MediaTestBase {
    @Test
    public void anArticleIsForwardedWithAComment() throws Exception {
        login("13800000011");
        HomeActivity home = home();
        ShareInfo info = new ShareInfo();
        info.setmId("article1");
        info.setCanShareQuanzi(true);
        ShareMenuPopup sheet = new ShareMenuPopup(home, info);
        new XPopup.Builder(home).asCustom(sheet).show();
        sheet.findViewById(R.id.share_to_quanzi).performClick();
        PublichForwardArticleActivity screen = startNext(home, PublichForwardArticleActivity.class).get();
        TextView title = screen.findViewById(R.id.remen_title);
        waitFor("the article preview", () -> "给十年后的自己写一封信".equals(title.getText().toString()));
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText("值得一读");
        screen.findViewById(R.id.submit).performClick();
        waitFor("the post", screen::isFinishing);
        Map<String, Object> post = last("square");
        assertEquals("值得一读", post.get("summary"));
        assertEquals("article1", post.get("articleMId"));
        assertEquals("给十年后的自己写一封信", post.get("article_title"));
        assertEquals(5, post.get("stype"));
    }

    @Test
    public void anArticleTheServerDoesNotHoldIsRefused() throws Exception {
        String answer = call("/postSquare?uuid=" + login("13800000012").getUuid() + "&articleMId=nope&quanziStype=5");
        assertEquals(true, answer.contains("文章不存在"));
    }
}
