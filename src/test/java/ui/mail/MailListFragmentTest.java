/*
 * Sends 12 public letters and one private letter, then opens the mail box from home and pages
 * through its list. Row 0 is a spacer, and the first page holds 10 letters, newest first.
 * Scrolling hides the tab bar and brings the next page, and the rows must match publicLetters() in
 * order without the private letter. Scrolling continues until the classic footer shows its
 * nothing-more text.
 */
package ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.LettersTest;
import com.belsatra.futuremail.R;
import com.belsatra.futuremail.video.VideoCategoryActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The public mailbox: the public letters that the server holds, newest first, a page at a time. */
public class MailListFragmentTest extends LettersTest {

    private static List<Object> publicLetters() {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> mail : server.records("mail")) {
            // Only records whose open field is the string "1" count as public.
            if ("1".equals(mail.get("open"))) {
                found.add(mail.get("content"));
            }
        }
        // Server records are in send order; reversing them puts the newest first, so 公开的信 12
        // leads.
        Collections.reverse(found);
        return found;
    }

    @Test
    public void thePublicMailboxPagesThroughThePublicLettersAsItScrolls() throws Exception {
        for (int i = 1; i <= 12; i++) {
            sendLetter("公开的信 " + i, 1, "-1");
        }
        sendLetter("私密的信", 2, "-1");
        List<Object> letters = publicLetters();

        VideoCategoryActivity box = tap(openHome(), R.id.mail_box, VideoCategoryActivity.class);
        RecyclerView list = box.findViewById(R.id.recyclerView);
        // The count is 1 + 10: the spacer row plus a first page of 10 letters.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 1 + 10);
        assertFalse("the spacer above the letters shows nothing", list.getChildAt(0) instanceof TextView);
        assertEquals("公开的信 12", rowText(list, 1, R.id.remen_title));
        assertEquals("future@mail.example", rowText(list, 1, R.id.author));
        assertEquals("1年后", rowText(list, 1, R.id.year));

        TabMainFragment tabs = (TabMainFragment) box.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        scrollForMore(list, box.findViewById(R.id.refreshLayout));
        waitFor("the tab bar to slide away", () -> !tabs.tabsVisible);
        // The second page brings at most 20 letters. With 12 public letters, shown is 12, so only
        // 2 rows are added.
        int shown = Math.min(20, letters.size());
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 1 + shown);
        for (int i = 0; i < shown; i++) {
            assertEquals(letters.get(i), rowText(list, 1 + i, R.id.remen_title));
            assertFalse("私密的信".equals(rowText(list, 1 + i, R.id.remen_title)));
        }
        RefreshLayout refresh = box.findViewById(R.id.refreshLayout);
        TextView footer = refresh.getRefreshFooter().getView().findViewById(com.scwang.smart.refresh.footer.classics.R.id.srl_classics_title);
        String noMore = box.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing);
        // Allows at most letters.size() / 10 + 1 further scrolls (2 for 12 letters) and stops
        // early once the footer says there is nothing more. Each pass first waits for
        // RefreshState.None, so no scroll is issued while a load is still running.
        for (int more = letters.size() / 10; more >= 0 && !noMore.equals(footer.getText().toString()); more--) {
            waitFor("the list to settle", () -> refresh.getState() == RefreshState.None);
            scrollForMore(list, refresh.getLayout());
        }
        waitFor("the end of the letters", () -> noMore.equals(footer.getText().toString()));
    }
}
