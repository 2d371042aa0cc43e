/*
 * Shows search results for the query and two category values taken from the fragment arguments as
 * a two-column grid, loading pages from the searchContent endpoint. initView builds the adapter
 * over dataList, wires load-more to advance page and call loadPage, then loads page 1. loadPage's
 * callback replaces dataList on page 1, appends later pages, sets noMoreData on a short page and
 * steps page back when a request fails. Tapping a cell adds its bean to the app-wide
 * favoriteManager.
 */
package search;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.AppGlobals;
import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.belsatra.baselibrary.model.RemenBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;
import log.Logger;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class HotBookFragment extends BaseFragment {

    private BaseRecyclerAdapter<RemenBean> adapter;
    /**
     * Rows on screen. Page 1 replaces it, later pages append to it, and a fresh page 1 with status
     * 2 is compared against it.
     */
    List<RemenBean> dataList = new ArrayList<>();
    /**
     * Last page requested, starting at 1. Load-more increments it before loading, and a failed
     * later page steps it back so the same page is requested again.
     */
    private int page = 1;
    public RefreshLayout refreshLayout;
    private String searchContent;
    private String cType;
    private String cSecondType;
    private TextView hintView;
    private ProgressBar progressBar;
    /**
     * Set when any page returns fewer than 20 items and never cleared in this class. From then on,
     * each load-more first puts the footer into its no-more-data state.
     */
    private boolean noMoreData = false;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hintView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getArguments() must be non-null here. The three values stay fixed for the fragment's
        // life and become path segments of every request.
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        setContentLayout(R.layout.fragment_search_book);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new BaseRecyclerAdapter<RemenBean>(dataList) {
            @Override
            protected int getLayoutId(RemenBean item) {
                return R.layout.remen;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final RemenBean bean, int position, int itemType) {
                holder.setText(R.id.remen_title, bean.getTitle());
                if (bean.getCoverImg() != null)
                    holder.setImage(R.id.remen_img, bean.getCoverImg(), getImageContext());
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppGlobals.instance.favoriteManager.add(bean);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A delay of 0 runs the page step on the layout's next message-queue pass rather
                // than inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //结束上拉刷新...
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Example: after page 1, the first pull-up makes page 2 and requests it;
                        // if that request fails, onError sets page back to 1.
                        page++;
                        loadPage(page);
                    }
                }, 0);
            }
        });
        loadPage(page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending what=1 messages so the handler does not run against a destroyed view.
        uiHandler.removeMessages(1);
    }

    /**
     * Responses arrive later, so page may have moved on by the time a callback runs; onError
     * checks for that.
     */
    public void loadPage(final int pageNum) {
        if (pageNum == 1)
            progressDialog.show();
        // The path is apiUrl/searchContent/{cType}/{cSecondType}/{query}, for example
        // .../searchContent/a/b/hello%20world. Uri.encode stops spaces or slashes in the query
        // from splitting the path.
        RequestParams request = TrStatic.createRequest(TrStatic.apiUrl + "/searchContent/" + cType + "/" + cSecondType + "/" + Uri.encode(searchContent));
        request.addQueryStringParameter("page", pageNum + "");
        TrStatic.requestGet(request, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                // Page 1 is applied whatever the status; later pages are applied only when status
                // is not 1.
                if (pageNum <= 1 || status != 1) {
                    Collection data = JsonParser.parse(result, RemenBean.class).getDataList();
                    // A short page is taken as the last one: 20 items leaves more to load, while 7
                    // or 0 sets noMoreData.
                    if (data.size() < 20) {
                        noMoreData = true;
                    }
                    if (pageNum == 1) {
                        if (data.size() == 0) {
                            findView(R.id.no_content).setVisibility(View.VISIBLE);
                            findView(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getActivity().finish();
                                }
                            });
                            findTextView(R.id.no_content).setText("没有搜索到你要的内容吆,请换一个搜索词重新搜索。或者你可以反馈给客服吆。");

                        } else {
                            findView(R.id.no_content).setVisibility(View.GONE);
                        }
                        // With status 2, a first page equal in JSON to the rows already shown is
                        // left alone, so the list is not reset needlessly.
                        if (status == 2 && TrStatic.jsonEquals(dataList, data)) {
                            Logger.info("数据相同哦");
                        } else {
                            Logger.info("数据不同哦");
                            dataList.clear();
                            dataList.addAll(data);
                            adapter.setData(dataList);
                        }
                    } else {
                        // Later pages go into both dataList and the adapter, so dataList keeps
                        // every row for the page-1 comparison.
                        dataList.addAll(data);
                        adapter.addData(data);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back only if no newer page was requested meanwhile. A failed page 3 while
                // page is 3 makes page 2; if page has already moved to 4, it stays at 4.
                if (pageNum > 1 && page == pageNum) {
                    page = pageNum - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog shown for page 1, and 1000 ms later stops both the refresh and
                // load-more indicators.
                progressDialog.dismiss();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
    }
}
