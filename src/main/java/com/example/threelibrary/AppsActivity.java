/*
 * A paged list of MenuCategory entries from the "/appsTemp" endpoint, shown in a single-column
 * staggered grid. loadPage requests one page and hands the parsed items to the adapter. A page
 * with fewer than 20 items sets noMoreData, after which load-more finishes with no further
 * request. page holds the last requested page number, and a failed request moves it back. Tapping
 * an entry whose remenType is 1003 opens TuijianActivity with its value as "newId"; other types do
 * nothing.
 */
package com.example.threelibrary;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.otherApp.TuijianActivity;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.JsonParser;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppsActivity extends BaseActivity {

    private TextView emptyView;
    private ProgressBar progressBar;
    List<MenuCategory> categories = new ArrayList<>();
    private BaseRecyclerAdapter<MenuCategory> adapter;
    /**
     * Starts at 1; each load-more increments it before requesting.
     */
    private int page = 1;
    /**
     * Once true it is never reset, so load-more ends for the rest of the activity's life.
     */
    private boolean noMoreData = false;

    public AppsActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onPlayerState(Context context, int state) {

    }

    /**
     * Pages are appended as they arrive; nothing is cleared, so a repeated page number shows its
     * items twice.
     */
    public void loadPage(int page) {
        RequestParams request = TrStatic.createRequest(TrStatic.apiUrl+"/appsTemp");
        request.addQueryStringParameter("page", String.valueOf(page));
        TrStatic.requestGet(request, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                Collection apps = JsonParser.parseListBean(result, MenuCategory.class).getDataList();
                // The page size appears to be 20: a page of 12 items marks the end, but a full
                // page of 20 leaves loading open, and the next page may come back empty.
                if(apps.size()<20) noMoreData = true;
                categories.addAll(apps);
                adapter.addData(apps);
            }

            @Override
            public void onError(Throwable throwable, boolean isNetWorkError) {
                // Example: a request for page 3 fails while page is still 3, so page goes back to
                // 2 and the next load-more asks for page 3 again. Page 1 is never decremented, and
                // a newer request that has already moved page on is left alone.
                if (page > 1 && AppsActivity.this.page == page) {
                    AppsActivity.this.page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setupActivity(this);
        Aria.download(this).register();
        String toolbar_title = getIntent().getStringExtra("title");
        TrStatic.setupToolbar(activity, R.id.toolbar, true, toolbar_title);
        getIntent().getStringExtra("api");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span makes the grid a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new BaseRecyclerAdapter<MenuCategory>(categories) {
            @Override
            protected int getLayoutId(MenuCategory m) {
                return R.layout.item_shadow;
            }
            @Override
            protected void convert(RecyclerViewHolder holder, final MenuCategory item, int i, int type) {
                holder.setText(R.id.app_name, item.getName());
                if (item.getImgUrl() != null) {
                    holder.loadImage(R.id.app_img, item.getImgUrl(), activity);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        Intent appIntent = new Intent();
                        if (item.remenType == 1003) {
                            appIntent.setClass(activity, TuijianActivity.class);
                            bundle.putString("newId", item.getValue());
                            appIntent.putExtras(bundle);
                            startActivity(appIntent);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off and loading more happens only when the user pulls at the end, not
        // automatically.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout layout) {
                // A zero delay runs the block on a later pass of the main loop rather than inside
                // the listener callback.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops here without a request once a short page has been seen.
                        if(noMoreData) {
                            layout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page++;
                        loadPage(page);
                        // The load indicator is closed right away, before the response arrives.
                        layout.finishLoadMore();
                    }
                }, 0);
            }
        });
        // 加载第一页数据
        loadPage(page);
    }
}
