/*
 * Builds a book's chapter index by adding one IndexItemView per chapter to a LinearLayout, and
 * opens a chapter when a row is tapped. onCreate points the shared dbManager at AppConfig.db and
 * looks up the shelf Book, keyed by the MD5 of mediaId plus TrStatic.getUuid(). It then calls
 * loadChapters, whose success handler calls showIndex. showIndex reads the shelf record again and
 * marks the row whose mId equals the record's chapter. Each row reports its tap back through
 * onIndexClick with its index, which opens that chapter after a 200 ms delay using the book's
 * detailType.
 */
package com.example.threelibrary.book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.book.view.IndexItemView;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.Md5Util;
import com.example.threelibrary.util.TrStatic;

import index.IndexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 1.显示目录
 */
public class BookDetailActivity extends BaseActivity implements IndexItemView.OnIndexClickListener {

    /**
     * Null when the book has no shelf record; taps then show a toast instead of opening a chapter.
     */
    Book book = null;
    /**
     * Null until the first successful load; onIndexClick and showIndex index into it by row
     * position.
     */
    public List<SuperBean> chapters = null;

    @Override
    public void onPlayerState(Context context, int playerState) {

    }


    IndexAdapter indexAdapter;

    @Override
    public void onIndexClick(View v, final int position) {
        // Because the open is delayed, run checks activityAlive first so nothing opens after the
        // screen has gone.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activityAlive) {
                    return;
                }
                // position is the index i that showIndex gave the row, so it points at the same
                // chapter in chapters.
                if (book != null) {
                    // the tapped chapter opens with the book's detailType, and becomes the last one read
                    ActionRouter.openChapter(mediaId, chapters.get(position).getmId(), book.detailType);
                } else {
                    TrStatic.showToast("comicBean不能为空");
                }
            }
        }, 200);
    }


    public void loadChapters() {
        loadingPopup.show();
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/book/getChapters");
        params.addQueryStringParameter("mId", mediaId);
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {

            @Override
            public void onSuccess(String response, int code) {
                ResultBean postResultBean = JsonUtil.parseObject(response, SuperBean.class);
                chapters = new ArrayList<>();
                chapters = postResultBean.getDataList();
                // Rebuilds the whole index from the freshly loaded list.
                showIndex();
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingPopup.dismiss();
            }
        });

    }

    public void showIndex() {
        // A null or empty list returns early, which leaves any rows already drawn in place.
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        // Clearing first stops a rebuild, such as the one from onStart, from adding a second copy
        // of every row.
        this.findLinearLayout(R.id.ll_index).removeAllViewsInLayout();
        // The row whose mId matches this book's shelf record chapter is highlighted as current.
        String chapterMId = null;
        try {
            // The record is read fresh on each rebuild instead of reusing the book field, so a
            // chapter saved since onCreate is highlighted.
            Book current = BaseActivity.dbManager.findById(Book.class, Md5Util.md5(mediaId + TrStatic.getUuid()));
            if (current != null) {
                chapterMId = current.chapter;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < chapters.size(); i++) {
            IndexItemView indexItemView = new IndexItemView(this, chapters.get(i).name, i);
            indexItemView.setListener(this);
            // Calling equals on the chapter's mId means a null chapterMId, with no record, simply
            // highlights nothing.
            if (chapters.get(i).mId.equals(chapterMId)) {
                indexItemView.setCurrentColor(true);
            }
            this.findLinearLayout(R.id.ll_index).addView(indexItemView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_detail);
        activity = this;
        // Must be set before the findById calls below and in showIndex, which all go through
        // dbManager.
        BaseActivity.dbManager = AppConfig.db;
        applyStatusBar();
        setupActivity(this);

        try {
            book = BaseActivity.dbManager.findById(Book.class, Md5Util.md5(mediaId + TrStatic.getUuid()));
            if (book != null) {
                // When a shelf record exists, its stored chapter is shown as a message.
                TrStatic.showToastMessage(book.chapter);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Starts the request only after the shelf lookup, so book is already set (or null) by the
        // time any row can be tapped.
        loadChapters();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the chapters have not loaded yet, so nothing is drawn here. On later
        // starts the index is rebuilt and the highlight refreshed from the shelf record.
        showIndex();
    }
}
