/*
 * Shows a book's chapters as a single-column list, highlights the last-read chapter in red, and
 * opens a chapter when its row is tapped. loadHistory looks up a History record keyed by the MD5
 * of mediaId plus TrStatic.getUuid() and parses its yuliu4 JSON into currentChapter. loadChapters
 * fetches the chapter list for mediaId and passes it to the adapter, which reads currentChapter
 * each time it binds a row. onResume reloads the history and rebinds, so the highlight follows the
 * latest record when the user comes back to this screen.
 */
package com.example.threelibrary.book;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.Md5Util;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.TrStatic;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

public class BookCatalogueActivity extends BaseActivity {

	private TextView hintView;
	private ProgressBar progressBar;
	/**
	 * Replaced on each successful load; the adapter only sees the new list once setData is called.
	 */
	List<SuperBean> chapters = new ArrayList<>();
	History history = null;
	public RecyclerView recyclerView;
	public RefreshLayout refreshLayout;
	private BaseRecyclerAdapter<SuperBean> chapterAdapter;
	/**
	 * Stays null when no history record exists, and then no row is highlighted.
	 */
	SuperBean currentChapter = null;
	/** The screen's extras (detailType, tag). */
	Bundle paramBundle;

	public BookCatalogueActivity() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hintView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		};
	}

	@Override
	public void onPlayerState(Context context, int playerState) {

	}

	public void loadChapters() {
		loadingPopup.show();
		RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/book/getChapters");
		// The server selects the chapters by the inherited mediaId, sent as the mId query
		// parameter.
		params.addQueryStringParameter("mId", mediaId);
		TrStatic.requestGet(params, new TrStatic.HttpCallback() {

			@Override
			public void onSuccess(String response, int code) {
				ResultBean postResultBean = JsonUtil.parseObject(response, SuperBean.class);
				chapters = new ArrayList<>();
				chapters = postResultBean.getDataList();
				// setData rebinds all rows, and convert compares each one against currentChapter
				// at that moment.
				chapterAdapter.setData(chapters);
			}

			@Override
			public void onError(Throwable error, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Dismissing here rather than in onSuccess also covers the error and cancel paths,
				// whose handlers are empty.
				loadingPopup.dismiss();
			}
		});
	}

	public void loadHistory() {
		try {
			// The key is the MD5 of mediaId concatenated with the uuid. On a DbException,
			// currentChapter keeps its previous value.
			history = AppConfig.db.findById(History.class, Md5Util.md5(mediaId + TrStatic.getUuid()));
			if (history != null) {
				ResultBean resultBean = JsonUtil.parseResult(history.yuliu4, SuperBean.class, false);
				currentChapter = (SuperBean) resultBean.getData();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_catalogues);
		setupActivity(this);
		// Kept so the row click handler can read detailType; it may be null, which that handler
		// checks.
		paramBundle = extras;
		loadHistory();
		loadChapters();
		String tag = "";
		if (paramBundle != null) {
			tag = paramBundle.getString("tag");
		}
		TrStatic.setupToolbar(activity, R.id.toolbar, true, getIntent().getStringExtra("title"));
		String api = getIntent().getStringExtra("api");
		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// A staggered grid with one span lays the rows out as a plain vertical list.
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		recyclerView.setAdapter(chapterAdapter = new BaseRecyclerAdapter<SuperBean>(chapters) {


			@Override
			protected int getItemLayoutId(SuperBean postBean) {
				return R.layout.catalogue_item;
			}

			@Override
			protected void convert(RecyclerViewHolder holder, final SuperBean postBean, final int position, int type) {
				// The title colour is reset to black on every bind so a recycled row does not keep
				// a previous red highlight.
				holder.setText(R.id.remen_title, postBean.getName()).setTextColor(getResources().getColor(R.color.black));
				// highlight the chapter last read
				if (currentChapter != null && StringUtil.isNotEmpty(currentChapter.getChapterMId())) {
					// A row is the last-read chapter when the chapterMId stored in the history
					// matches the row's mId.
					if (currentChapter.getChapterMId().equals(postBean.getmId())) {
						holder.setText(R.id.remen_title, postBean.getName()).setTextColor(getResources().getColor(R.color.red));
					}
				}
				holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Tapping opens nothing unless the extras exist and contain a non-empty
						// detailType; otherwise a toast is shown.
						if (paramBundle == null) {
							TrStatic.showToast("paramBundle 为kong");
							return;
						}

						if (StringUtil.isEmpty(paramBundle.getString("detailType"))) {
							TrStatic.showToast("缺少detailType");
							return;
						}
						// Appending an empty string turns mediaId into a String for the router.
						ActionRouter.openChapter(mediaId + "", chapters.get(position).getmId(), paramBundle.getString("detailType"));
					}
				});
			}
		});

		refreshLayout = findViewById(R.id.refreshLayout);
		// Pull-to-refresh and load-more are both disabled because the whole chapter list comes
		// from one request.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setEnableAutoLoadMore(false);
	}

	@Override
	protected void onResume() {

		// Reloading the history before rebinding refreshes the red highlight after the reader has
		// changed the record.
		if (chapterAdapter != null && chapters != null) {
			loadHistory();
			chapterAdapter.setData(chapters);
		}
		if (chapters != null && chapters.size() > 0 && recyclerView != null) {
			chapterAdapter.setData(chapters);
		}
		super.onResume();
	}
}
