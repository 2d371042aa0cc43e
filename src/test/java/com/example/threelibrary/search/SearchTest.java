/*
 * Drives the search flow end to end under Robolectric, as helpers that other tests reuse. home()
 * builds the launcher and follows it to the home screen. search() opens the search screen over
 * home, waits for its three categories, types the query and clicks the title bar's third child.
 * results() follows whatever screen that click started. tab() waits for the pager to create a
 * fragment of a class, rows() reads that fragment's adapter count, and loadMore() calls the
 * refresh layout's load-more listener directly.
 */
package com.example.threelibrary.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.belsatra.futuremail.AppTest;
import com.belsatra.futuremail.HomeActivity;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

import search.HotBookFragment;
import search.SearchBookFragment;
import search.SearchListFragment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search: the categories, the query, and the results screen with one tab per category. */
public class SearchTest extends AppTest {

    /** The app from its launcher to the home screen, which stays open beneath the next screens. */
    public static HomeActivity home() throws Exception {
        consent();
        // startNext takes the screen the launcher asked for next, as a HomeActivity, and get()
        // gives the live activity, which later intents use as their context.
        return startNext(Robolectric.buildActivity(BeginActivity.class).setup().get(), HomeActivity.class).get();
    }

    /** Opens the search screen from home (as the album search opens it) and submits the query. */
    public static SearchParentBaseActivity search(String query) throws Exception {
        HomeActivity home = home();
        SearchParentBaseActivity screen = Robolectric.buildActivity(SearchParentBaseActivity.class,
                new Intent(home, SearchParentBaseActivity.class)).setup().get();
        // waitFor polls until all three categories have arrived, so the query is only submitted
        // once the results can build one tab per category.
        waitFor("the categories", () -> screen.categories.size() == 3);
        // The query goes into the title bar's edit text, and the click on child index 2 submits
        // it.
        screen.titleBar.getCenterSearchEditText().setText(query);
        ((ViewGroup) screen.titleBar).getChildAt(2).performClick(); // the "搜索" button
        // The screen is returned whether or not the query was accepted, so aBlankQueryIsRefused
        // can check that nothing started from it.
        return screen;
    }

    /** Searches and opens the results screen. */
    public static SearchContentActivity results(String query) throws Exception {
        return startNext(search(query), SearchContentActivity.class).get();
    }

    @Test
    public void aQueryOpensTheResultsWithOneTabPerCategory() throws Exception {
        SearchContentActivity results = results("村");
        // The results screen keeps the submitted text both as searchContent and in its own title
        // bar.
        assertEquals("村", results.searchContent);
        assertEquals(3, results.categories.size());
        assertEquals("村", results.titleBar.getCenterSearchEditText().getText().toString());
        ViewGroup tabs = results.findViewById(R.id.fragment_tabmain_indicator);
        // The indicator's children are the tab titles in category order: child 0 is the first
        // category, child 2 the third.
        assertEquals("音频", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("村庄", ((TextView) tabs.getChildAt(2)).getText().toString());
    }

    @Test
    public void aBlankQueryIsRefused() throws Exception {
        SearchParentBaseActivity screen = search("   ");
        waitFor("the toast", () -> "请输入搜索内容".equals(ShadowToast.getTextOfLatestToast()));
        // A whitespace-only query such as "   " must start no activity at all, not merely show the
        // toast.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The results page of a tab, once the pager has made it. */
    public static <T> T tab(SearchContentActivity results, Class<T> page) throws Exception {
        // The pager creates fragments on its own schedule, so this polls the fragment manager; the
        // first fragment of the class is the one returned.
        waitFor(page.getSimpleName(), () -> results.getSupportFragmentManager().getFragments().stream().anyMatch(page::isInstance));
        return page.cast(results.getSupportFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get());
    }

    public static int rows(androidx.fragment.app.Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Gives 0 while the fragment has no adapter yet, so waitFor conditions can poll before the
        // first page arrives instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Pulls up for more at the list's end: the refresh layout calls its load-more listener. */
    public static void loadMore(androidx.fragment.app.Fragment page) throws Exception {
        SmartRefreshLayout layout = page.getView().findViewById(R.id.refreshLayout);
        // SmartRefreshLayout keeps its listener in the private field mLoadMoreListener; reading it
        // by reflection runs the fragment's load-more code without a scroll gesture, and a renamed
        // field would throw NoSuchFieldException here.
        java.lang.reflect.Field listener = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        listener.setAccessible(true);
        ((com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) listener.get(layout)).onLoadMore(layout);
    }

    @Test
    public void eachTabPagesThroughWhatTheServerFinds() throws Exception {
        SearchContentActivity results = results("戏");
        SearchListFragment audio = tab(results, SearchListFragment.class);
        HotBookFragment hot = tab(results, HotBookFragment.class);
        // Both tabs show a first page of 20 rows; the second page adds the remaining 5, giving 25.
        waitFor("the first pages", () -> rows(audio) == 20 && rows(hot) == 20);
        loadMore(audio);
        loadMore(hot);
        waitFor("the second pages", () -> rows(audio) == 25 && rows(hot) == 25);
        SearchBookFragment villages = tab(results, SearchBookFragment.class);
        // A query with no village match shows the no_content view instead of rows.
        waitFor("no village holds 戏", () -> villages.getView().findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
        assertTrue(server.requests().contains("/searchContent"));
    }
}
