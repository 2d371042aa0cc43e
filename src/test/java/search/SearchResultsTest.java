/*
 * Tests the actions on search result rows against the test server. login() registers a fresh phone
 * number and stores the user, row() forces a layout pass to reach a row's view, withText() finds a
 * TextView by its exact text, and village() reads the server's village record by name. The tests
 * cover several cases: collecting a hot item as type 1, opening a village's page with its ids, and
 * joining through the in_cun button and its dialog, which records a membership and closes the
 * search. They also check that a second join is refused and that joining while signed out opens
 * ChooseLoginActivity.
 */
package search;

import static com.example.threelibrary.search.SearchTest.results;
import static com.example.threelibrary.search.SearchTest.rows;
import static com.example.threelibrary.search.SearchTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.AppTest;
import com.example.threelibrary.R;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.search.SearchContentActivity;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The results' own actions: add a hot item to favourites, open a village's page, join a village. */
public class SearchResultsTest extends AppTest {

    /** Registers an account on the server and keeps it signed in, as LoginActivity does. */
    static String login() throws Exception {
        // The tel is 139 followed by nanoTime modulo 100000000, so each call registers a new
        // number. For example, a nanoTime ending in 12345678 gives 13912345678, while a remainder
        // of 1234 gives the shorter 1391234.
        String answer = call("/userinfo?tel=139" + (System.nanoTime() % 100000000L) + "&password=secret1");
        UserInfo user = JsonParser.parse(answer, UserInfo.class).getData();
        // The returned user is kept under "userinfo", where later join and collect actions find
        // its uuid.
        CacheStore.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        return user.getUuid();
    }

    /** The row at the position, once the list is laid out. */
    static View row(Fragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // A list that has never been measured and laid out has no bound view holders; forcing an
        // exact 480 by 4000 pass binds rows, so findViewHolderForAdapterPosition returns a holder
        // instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static View withText(View view, String text) {
        // The search is depth-first in child order and needs an exact full-text match; a null
        // result means no such view, and joiningNeedsLogin relies on that.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Map<String, Object> village(String name) {
        // get() throws NoSuchElementException when the server holds no village of that name.
        return server.records("village").stream().filter(v -> name.equals(v.get("name"))).findFirst().get();
    }

    /** Searches villages for 桃花 and gives the tab once its one result is shown. */
    static SearchBookFragment villages(SearchContentActivity results) throws Exception {
        SearchBookFragment villages = tab(results, SearchBookFragment.class);
        // The query 桃花 gives exactly one village row, and its title is checked before the tab is
        // handed back.
        waitFor("the village", () -> rows(villages) == 1);
        assertEquals("桃花村", ((TextView) row(villages, 0).findViewById(R.id.item_title)).getText().toString());
        return villages;
    }

    @Test
    public void aTappedHotItemIsCollectedOnTheServer() throws Exception {
        String uuid = login();
        HotBookFragment hot = tab(results("黄梅戏"), HotBookFragment.class);
        waitFor("the hot grid", () -> rows(hot) == 20);
        row(hot, 0).performClick();
        // The test treats row 0 of the grid as the server's first hot record.
        Object first = server.records("hot").get(0).get("mId");
        waitFor("the favourite", () -> server.records("collect").stream()
                .anyMatch(c -> uuid.equals(c.get("uuid")) && first.equals(c.get("collectId")) && c.get("collectType").equals(1)));
        waitFor("the toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aVillageOpensItsPage() throws Exception {
        SearchBookFragment villages = villages(results("桃花"));
        row(villages, 0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belsatra.futuremail.ForFrameActivity", page.getComponent().getClassName());
        assertEquals(2012, page.getIntExtra("Frame_Key", 0));
        // The intent carries the village's mId as queryCunMId and its name as title.
        assertEquals(village("桃花村").get("mId"), page.getStringExtra("queryCunMId"));
        assertEquals("桃花村", page.getStringExtra("title"));
    }

    @Test
    public void joiningAVillageAsksThenJoinsAndClosesTheSearch() throws Exception {
        String uuid = login();
        SearchContentActivity results = results("桃花");
        row(villages(results), 0).findViewById(R.id.in_cun).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(withText(dialog.getWindow().getDecorView(), "是否要加入桃花村") != null);
        // The prompt must name the village before the confirm button is clicked.
        withText(dialog.getWindow().getDecorView(), "确定加入").performClick();
        waitFor("the membership", () -> server.records("cunMember").stream().anyMatch(m -> uuid.equals(m.get("uuid"))));
        waitFor("the welcome", () -> "欢迎加入——桃花村".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the search to close (event 10009)", results::isFinishing);
        // the joined village is kept: 入村 is offered no more
        assertEquals(village("桃花村").get("mId"), TrStatic.getCunMId());
        // A fresh search after the first one closed shows the in_cun button hidden.
        assertEquals(View.GONE, row(villages(results("桃花")), 0).findViewById(R.id.in_cun).getVisibility());
    }

    @Test
    public void aSecondJoinIsRefusedOnTheScreen() throws Exception {
        String uuid = login();
        // Joins directly through the server beforehand, so the join made on the screen is the
        // second one.
        call("/inCun?cunId=" + village("桃花村").get("id") + "&relationType=1&uuid=" + uuid);
        SearchContentActivity results = results("桃花");
        row(villages(results), 0).findViewById(R.id.in_cun).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定加入").performClick();
        waitFor("the refusal", () -> "你已经是桃花村的村民了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(results.isFinishing());
        // The membership count stays at 1: the refused join added no record.
        assertEquals(1, server.records("cunMember").stream().filter(m -> uuid.equals(m.get("uuid"))).count());
    }

    @Test
    public void joiningNeedsLogin() throws Exception {
        SearchContentActivity results = results("桃花");
        row(villages(results), 0).findViewById(R.id.in_cun).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // shown is null when no dialog was ever shown; the assertion passes then, or when the
        // latest dialog has no confirm button.
        assertNull("no confirm dialog", shown == null ? null : withText(shown.getWindow().getDecorView(), "确定加入"));
        assertEquals("com.example.threelibrary.login.ChooseLoginActivity",
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }
}
