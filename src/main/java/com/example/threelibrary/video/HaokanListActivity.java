/*
 * Shows a single-column list of video entries, fetched page by page from an API address, with
 * pull-to-refresh and load-more. The address comes from the launch intent, or a default endpoint
 * is used. The toolbar title also comes from the intent. loadPage sends the page number as a query
 * parameter, and replies flow into onDataLoaded. onDataLoaded replaces the list on page 1, appends
 * on later pages, and marks the end once a page brings fewer than 20 items. The shared page and
 * endReached fields link the refresh and load-more callbacks to these replies.
 */
package com.example.threelibrary.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.TrStatic;
import com.belsatra.baselibrary.model.RemenBean;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HaokanListActivity extends BaseActivity {

    RefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter; onDataLoaded clears it on page 1 and appends to it on
     * later pages.
     */
    List<RemenBean> dataList = new ArrayList<>();
    private BaseRecyclerAdapter<RemenBean> adapter;
    private RemenBean selectedBean;


    private TextView emptyView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haokan_list);
        setupActivity(this);
        selectedBean = (RemenBean) getIntent().getSerializableExtra("art");
        apiUrl = getIntent().getStringExtra("api");
        if (StringUtil.isEmpty(apiUrl)) {
            apiUrl = TrStatic.apiUrl + "/getHaokanList";
        }
        // A bean passed under "art" supplies the toolbar title from its name; without one, the
        // "title" extra is used.
        if (selectedBean == null) {
            TrStatic.setupToolbar(activity, R.id.toolbar, true, getIntent().getStringExtra("title"));
        } else {
            TrStatic.setupToolbar(activity, R.id.toolbar, true, selectedBean.getName());
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // A single span makes the staggered grid behave as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<RemenBean>(dataList) {
            @Override
            protected int getItemLayoutId(RemenBean imageBean) {
                return R.layout.item_haokan_video;
            }

            @Override
            protected void bindItem(RecyclerViewHolder holder, final RemenBean item, int pos, int type) {
                // The title joins id and name with an underscore, e.g. id 7 and name "A" show as
                // "7_A".
                holder.setText(R.id.remen_title, item.getId() + "_" + item.getName());
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.remen_img,item.getCoverImg(),activity);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an entry hands the whole bean to the app-wide FavoriteManager to
                        // play.
                        AppConfig.instance.FavoriteManager.play(item);
                    }
                });
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A zero delay still posts the work, so the request starts after the current
                // callback has returned.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once the end is known, the footer switches to its no-more-data state;
                        // the page counter still advances and that page is still requested.
                        if (endReached) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadPage(page);
                    }
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets paging to page 1 and clears the end flag, so the reply replaces
                // the list and load-more works again.
                page = 1;
                endReached = false;
                loadPage(page);
                refreshLayout.setNoMoreData(false);
            }
        });
        // First load, for page 1.
        loadPage(page);
    }

    /**
     * Set when a page returns fewer than 20 items; only onRefresh clears it again.
     */
    private boolean endReached = false;

    public void onDataLoaded(String result) {

        Collection<RemenBean> newBean = JsonUtil.parseList(result, RemenBean.class).getDataList();
        // Assumes a page size of 20: a reply of 20 or more keeps load-more enabled, while e.g. 12
        // items marks the last page.
        if (newBean.size() < 20) {
            endReached = true;
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        // Decides between replace and append from the current page field, not from the page number
        // the reply was requested for.
        if (page == 1) {
            dataList.clear();
            dataList.addAll(newBean);
            adapter.setData(dataList);

            if (newBean.size() == 0) {
            }
        } else {
            dataList.addAll(newBean);
            adapter.addData(newBean);
        }
    }

    /**
     * Current 1-based page; load-more increments it and a failed request for that page steps it
     * back.
     */
    private int page = 1;
    /**
     * Endpoint used for every page request; onCreate sets it from the "api" extra or the default.
     */
    private String apiUrl = "";

    /**
     * The page goes out through two requests with the same query; only requestGet's feeds
     * onDataLoaded, and only the xUtils one stops the refresh and load-more indicators.
     */
    public void loadPage(final int pageNumber) {
        RequestParams params = TrStatic.createRequest(apiUrl);
        params.addQueryStringParameter("page", pageNumber + "");
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                // With status 1, the result is used only for page 1; any other status passes the
                // result on for every page.
                if (status == 1) {
                    if (pageNumber == 1)
                        onDataLoaded(result);
                } else {
                    onDataLoaded(result);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Step back so the failed page is requested again on the next load-more.
                if (page == pageNumber && pageNumber > 1) {
                    page--;
                }
            }

            @Override
            public void onFinished() {

            }
        });
        // Params of its own: xUtils changes a request's headers while it runs, and the two run at once.
        RequestParams again = TrStatic.createRequest(apiUrl);
        again.addQueryStringParameter("page", pageNumber + "");
        x.http().get(again, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false declines the cached copy, so the reply comes from the network.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // requestGet above hands the same page to onDataLoaded already.
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or failure alike, so both the refresh and load-more spinners
                // always stop.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });
    }

    public HaokanListActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HaokanListActivity.this.emptyView.setVisibility(View.VISIBLE);
                HaokanListActivity.this.progressBar.setVisibility(View.GONE);
            }
        };
    }


    @Override
    public void onPlayerState(Context context, int state) {

    }
}
