/*
 * Sends one letter from another account and eleven from the signed-in one, then opens
 * MymailActivity. The list must page ten at a time, newest first, and show only this account's
 * letters.
 */
package com.belsatra.futuremail.user.mymail;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.LettersTest;
import com.belsatra.futuremail.R;
import com.example.threelibrary.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My letters: the letters that this account sent, newest first, a page at a time. */
public class MymailActivityTest extends LettersTest {

    @Test
    public void myLettersPageThroughWhatThisAccountSent() throws Exception {
        sendLetter("别人的信", 1, signIn().getUuid());
        UserInfo me = signIn();
        for (int i = 1; i <= 11; i++) {
            // The second argument alternates through i % 2 + 1: i = 1 gives 2, and i = 2 gives 1.
            sendLetter("我的信 " + i, i % 2 + 1, me.getUuid());
        }
        openHome();
        // The user centre (app.mine.MineFragment in UserActivity) opens this screen from its "我的信件" row.
        MymailActivity mine = Robolectric.buildActivity(MymailActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        // There is one extra row before the letters, which is why row 1 holds the newest, "我的信
        // 11".
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 1 + 10);
        assertEquals("我的信 11", rowText(list, 1, R.id.remen_title));

        MymalWrapFragment tabs = (MymalWrapFragment) mine.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        scrollForMore(list, mine.findViewById(R.id.refreshLayout));
        waitFor("the tab bar to slide away", () -> !tabs.menushow);
        // Scrolling loads the last letter; 12 rows in all means the other account's letter is not
        // among them.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 1 + 11);
        for (int i = 0; i < 11; i++) {
            // Row 1 + i holds letter 11 − i: row 1 is letter 11, and row 11 is letter 1.
            assertEquals("我的信 " + (11 - i), rowText(list, 1 + i, R.id.remen_title));
        }
    }
}
