/*
 * Tests the chapter catalogue and index screens for the book xiyouji against the test server. open
 * makes sure a home screen is active, then builds the requested screen with the book's mId and
 * title. chapter lays out the catalogue's RecyclerView so that a row's title view exists. opened
 * waits for the next started activity intent and consumes it. Reading a chapter is expected to
 * store History and Book records keyed by the MD5 of the book id plus the device uuid, and those
 * records mark the last chapter read.
 */
package com.example.threelibrary.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.AppTest;
import com.belsatra.futuremail.HomeActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.R;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.search.SearchTest;
import com.example.threelibrary.util.Md5Util;
import com.example.threelibrary.util.TrStatic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A book's chapters (/book/getChapters) and reading on from the last chapter read (History, Book). */
public class BookTest extends AppTest {
    /**
     * Chapter ids are this id, a dash and the 1-based chapter number, so catalogue position 2
     * opens xiyouji-3.
     */
    static final String BOOK = "xiyouji";

    /** Opens the screen over the home screen, started from the launcher once per test. */
    static <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, String detailType) throws Exception {
        // HomeActivity.isActive is static, so the launch through SearchTest.home happens only when
        // no home screen is active yet.
        if (!HomeActivity.isActive) {
            SearchTest.home();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("mId", BOOK).putExtra("title", "西游记");
        // With a null detailType the extra is left out entirely, which the last test uses to reach
        // the missing-type branch.
        return Robolectric.buildActivity(screen, detailType == null ? intent : intent.putExtra("detailType", detailType)).setup();
    }

    static TextView chapter(BookCatalogueActivity screen, int position) {
        RecyclerView list = screen.recyclerView;
        // Exact 480 by 4000 pixel bounds give all five chapter rows room to bind, so
        // findViewHolderForAdapterPosition finds a holder for any of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.remen_title);
    }

    static Intent opened() throws Exception {
        // peek leaves the intent queued and the get below removes it, so a later call sees only
        // newer starts.
        waitFor("a chapter to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theCatalogueOpensAChapterAndMarksItOnReturn() throws Exception {
        ActivityController<BookCatalogueActivity> controller = open(BookCatalogueActivity.class, "book");
        BookCatalogueActivity screen = controller.get();
        waitFor("the chapters", () -> screen.recyclerView.getAdapter().getItemCount() == 5);
        // The catalogue is expected to use this colour for the chapter last read, and it is
        // compared after returning to the screen.
        int red = screen.getResources().getColor(R.color.red);
        assertEquals("第三回 四海千山皆拱伏", chapter(screen, 2).getText().toString());
        ((View) chapter(screen, 2).getParent()).performClick();
        Intent chapter = opened();
        assertEquals("com.example.threelibrary.detail.SuperDetailActivity", chapter.getComponent().getClassName());
        assertEquals("xiyouji-3", chapter.getStringExtra("mId"));
        // the chapter's page on the detail screen's web page branch, as the server serves it
        ViewGroup page = Robolectric.buildActivity(SuperDetailActivity.class, chapter).setup().get().findViewById(R.id.webview_wrap);
        // The test takes the last child of webview_wrap as the page's WebView.
        WebView web = (WebView) page.getChildAt(page.getChildCount() - 1);
        assertEquals(TrStatic.apiUrl + "/chapter/xiyouji-3", shadowOf(web).getLastLoadedUrl());
        String html = call("/chapter/xiyouji-3");
        assertTrue(html, html.contains("<title>第三回 四海千山皆拱伏</title>") && html.contains("金箍棒"));
        // This is the same key the stored reading history uses: the MD5 of the book id joined to
        // the device uuid.
        String key = Md5Util.md5(BOOK + TrStatic.getUuid());
        assertNotNull(AppConfig.db.findById(History.class, key));
        // Pausing and resuming lets the catalogue pick up the history, so position 2 (chapter 3)
        // turns red while position 1 stays black.
        controller.pause().resume();
        assertEquals(red, chapter(screen, 2).getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.black), chapter(screen, 1).getCurrentTextColor());
    }

    @Test
    public void theIndexGoesOnFromTheLastChapterRead() throws Exception {
        BookCatalogueActivity catalogue = open(BookCatalogueActivity.class, "book").get();
        waitFor("the chapters", () -> catalogue.recyclerView.getAdapter().getItemCount() == 5);
        ((View) chapter(catalogue, 1).getParent()).performClick();
        opened();
        BookDetailActivity index = open(BookDetailActivity.class, null).get();
        // The index screen reports the last chapter read in a toast, here xiyouji-2, because
        // catalogue position 1 was opened.
        waitFor("the last chapter read", () -> "xiyouji-2".equals(ShadowToast.getTextOfLatestToast()));
        LinearLayout rows = index.findViewById(R.id.ll_index);
        waitFor("the index", () -> rows.getChildCount() == 5);
        // Row 1 of ll_index is chapter 2, the one last read, so it is painted Color.RED.
        assertEquals(android.graphics.Color.RED, ((TextView) rows.getChildAt(1)).getCurrentTextColor());
        // Row 3 opens chapter 4, and the stored Book record's chapter field must follow to
        // xiyouji-4.
        rows.getChildAt(3).performClick();
        Intent chapter = opened();
        assertEquals("xiyouji-4", chapter.getStringExtra("mId"));
        Book book = AppConfig.db.findById(Book.class, Md5Util.md5(BOOK + TrStatic.getUuid()));
        assertEquals("xiyouji-4", book.chapter);
    }

    @Test
    public void aChapterNeedsTheBooksDetailType() throws Exception {
        BookCatalogueActivity screen = open(BookCatalogueActivity.class, null).get();
        waitFor("the chapters", () -> screen.recyclerView.getAdapter().getItemCount() == 5);
        ((View) chapter(screen, 0).getParent()).performClick();
        // Without a detailType the catalogue only shows this toast, and the null next activity
        // confirms that no chapter was started.
        waitFor("the toast", () -> "缺少detailType".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
