/*
 * Shows a paged, pull-to-refresh list of visitor users under a header of visit totals, and lets
 * the user follow or unfollow each visitor from its row. On lazy view creation it reads its
 * arguments, sets up the title bar, starts the list and totals requests, then builds the recycler
 * view, its adapter and the refresh listeners. The visitors list is the shared state: loadVisitors
 * replaces it on page 1 and appends to it on later pages, and the follow buttons flip a flag on
 * its items and rebind it. Paging sends page together with lastCreateTime, the creation time of
 * the last loaded visitor, as a cursor.
 */
package app.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import log.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class VisitorListFragment extends BaseFragment {


    /**
     * Header row holding the two visit counts; loadVisitorStats writes into its text views.
     */
    public View headerView;
    private LoadingPopupView loadingPopup;


    RefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter; every response path rebinds the adapter from this list
     * or appends to it.
     */
    List<UserInfo> visitors = new ArrayList<>();
    private BaseRecyclerAdapter<UserInfo> visitorAdapter;

    private int page = 1;
    /**
     * Set true once a response brings fewer than 20 rows, after which the next load-more gesture
     * marks the footer as having no more data; refresh resets it to false.
     */
    private boolean hasMore = false;
    /**
     * Cursor sent as lastCreateTime; the initial value is replaced with the current time before
     * the first request, and load-more moves it to the createTime of the last visitor shown.
     */
    long lastCreateTime = 1642990058354L;
    /**
     * Read from the listByuuid argument; when present it is sent with every list request and the
     * title bar is hidden.
     */
    private String listByUuid = null;
    private String title = null;

    @Override
    protected View createPreviewView(LayoutInflater inflater, ViewGroup container) {
        // Placeholder layout shown until the lazy content view is created.
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_to_me);

        // getInt returns 0 for an absent key, so a missing fun and a missing bundle both only show
        // a toast; loading still goes ahead.
        if (getArguments() != null) {
            listByUuid = getArguments().getString("listByuuid");
            title = getArguments().getString("title");
            fun = getArguments().getInt("fun");
            if (fun == 0) {
                TrStatic.showToast("接口错误，没有返回相册类型");
            }
        } else {
            TrStatic.showToast("接口错误，没有返回相册类型");
        }

        // The title bar is hidden when the queried id is the current user's own uuid, otherwise
        // shown with the optional title; nothing changes when queryCunMId is empty.
        if (StringUtils2.isNotEmpty(queryCunMId)) {
            if (queryCunMId.equals(TrStatic.getUuid())) {
                // 不显示返回Item和标题
                findViewInRoot(R.id.title_layout).setVisibility(View.GONE);
            } else {
                findViewInRoot(R.id.title_layout).setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(title)) {
                    findTextView(R.id.title).setText(title);
                }
            }
        }

        // Takes precedence over the choice above: a list for a specific user never shows the title
        // bar.
        if (listByUuid != null) {
            findView(R.id.title_layout).setVisibility(View.GONE);
        }

        loadingPopup = TrStatic.createLoading(getActivity());

        // The first request uses the current time as its cursor, so it starts from the newest
        // visitors.
        lastCreateTime = System.currentTimeMillis();
        loadVisitors();
        loadVisitorStats();

        WrapRecyclerView recyclerView = findView(R.id.recyclerView);
        // Inflated with a null parent, so the 30dp-high layout params set next are what size the
        // header.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_visitor_header, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TrStatic.dpToPx(30.0F));
        headerView.setLayoutParams(params);

        recyclerView.setEmptyText("还没有访客哦");

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span in a vertical staggered grid makes this a plain single-column list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        recyclerView.setItemViewCacheSize(100);
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        recyclerView.setRecycledViewPool(recycledViewPool);
        RecyclerView.RecycledViewPool photoViewPool = new RecyclerView.RecycledViewPool();
        photoViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);


        FrameLayout surroundingLayer = (FrameLayout) getActivity().getWindow().getDecorView();
        recyclerView.setAdapter(visitorAdapter = new BaseRecyclerAdapter<UserInfo>(visitors) {


            @Override
            protected int getLayoutId(UserInfo item) {
                return R.layout.item_visitor;
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, final UserInfo item, int position, int itemViewType) {

                // Tapping a row opens that user's page, passing only the uuid in a SuperBean.
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SuperBean bean = new SuperBean();
                        bean.setUuid(item.getUuid());
                        ActionRouter.openUser(bean);
                    }
                });

                holder.setImage(R.id.title_img, item.getAvatar(), VisitorListFragment.this.getActivity());
                holder.setText(R.id.item_title, item.getNickname());
                holder.setText(R.id.intro, item.getCreated_at());

                holder.getView(R.id.guanzhu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Follow toggling requires login; checkLogin(true) decides, and nothing
                        // changes when it returns false.
                        if (TrStatic.checkLogin(true)) {
                            if (item.isHasGuanzhu()) {
                                deleteFollow(item);
                            } else {
                                follow(item);
                            }

                            // The flag flips and the list redraws before the server replies; on a
                            // failed request follow resets it to false and deleteFollow to true,
                            // undoing the change.
                            item.setHasGuanzhu(!item.isHasGuanzhu());
                            visitorAdapter.setData(visitors);

                        }
                    }
                });
            }
        });

        // The header is attached through WrapRecyclerView with the adapter's own header and footer
        // handling switched off.
        visitorAdapter.setHeaderFooterEnabled(false);
        recyclerView.addHeaderView(headerView);

        refreshLayout = findView(R.id.refreshLayout);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Posted with zero delay, so the work runs on a later pass of the UI thread's
                // message loop.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hasMore true means the previous page came back short, so the footer
                        // shows no-more-data; the page is still advanced and requested.
                        if (hasMore) {
                            refreshlayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        // Cursor example: if the last visitor shown has createTime 1700, the
                        // request sends lastCreateTime=1700 with the next page number; an empty
                        // list falls back to the current time.
                        if (visitors != null && visitors.size() > 0) {
                            lastCreateTime = visitors.get(visitors.size() - 1).getCreateTime();
                        } else {
                            lastCreateTime = System.currentTimeMillis();
                        }

                        loadVisitors();
                    }
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page 1 with a fresh cursor and clears the short-page flag.
                lastCreateTime = System.currentTimeMillis();
                page = 1;
                hasMore = false;
                loadVisitors();
                // Re-enables load-more after an earlier no-more-data state.
                refreshLayout.setNoMoreData(false);
            }
        });


    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();

    }


    /**
     * Sends the unfollow request; success only shows a toast, since the flag was already flipped
     * by the caller.
     */
    public void deleteFollow(final UserInfo item) {
        RequestParams params = TrStatic.createRequest("/delGuanzhu");
        params.addQueryStringParameter("friendUuid", item.getUuid());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int resultType) {
                TrStatic.showToastMessage("已取消关注");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                item.setHasGuanzhu(true);
                visitorAdapter.setData(visitors);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Requests one page for the current cunId, fun, cursor and page, plus listByuuid when set; the
     * result replaces visitors on page 1 and is appended on later pages.
     */
    public void loadVisitors() {
        String url = TrStatic.apiUrl + "/toMeList";
        RequestParams params = createParams(url);
        params.addQueryStringParameter("cunId", TrStatic.getCunMId() + "");
        params.addQueryStringParameter("fun", fun + "");
        params.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        params.addQueryStringParameter("page", page + "");
        if (!StringUtils2.isEmpty(listByUuid)) {
            params.addQueryStringParameter("listByuuid", listByUuid + "");
        }
        // Only the first page shows the blocking popup; later pages rely on the refresh layout's
        // footer.
        if (page == 1) {
            loadingPopup.show();
        }
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int resultType) {
                if (page == 1) {
                    loadingPopup.dismiss();
                }

                // For a later page, a response with resultType 1 is dropped before parsing,
                // leaving the list and footer state untouched.
                if (page > 1 && resultType == 1) {
                    return;
                }

                Collection list = JsonParser.parseList(result, UserInfo.class).getDataList();
                // Page-size check: 13 rows ends paging and sets hasMore, while 20 rows keeps
                // load-more enabled.
                if (list.size() < 20) {
                    hasMore = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                if (page == 1) {
                    // The toast appears only for a specific user's empty first page with
                    // resultType 2.
                    if (resultType == 2 && !StringUtils2.isEmpty(listByUuid) && list.size() == 0) {
                        TrStatic.showToastMessage("该用户还没有发表过夸夸");
                    }

                    // A resultType 2 first page whose JSON equals the current list keeps the list
                    // and only rebinds; any other first page, an empty one included, replaces the
                    // list.
                    if (resultType == 2 && TrStatic.jsonEquals(visitors, list)) {
                        Logger.debug("数据相同哦");
                        visitorAdapter.setData(visitors);
                    } else {
                        Logger.debug("数据不同哦");
                        visitors.clear();
                        visitors.addAll(list);
                        visitorAdapter.setData(visitors);
                    }
                } else {
                    // Later pages are added to the backing list and passed to the adapter's
                    // addData.
                    visitors.addAll(list);
                    visitorAdapter.addData(list);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or failure alike, so the indicators stop and the popup closes
                // even when onSuccess never ran.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // 在请求结束后手动关闭加载动画
                loadingPopup.dismiss();
            }

        });
    }

    /**
     * Sends the follow request; the toggle in the row listener has already set the flag to true.
     */
    public void follow(final UserInfo item) {
        RequestParams params = TrStatic.createRequest("/guanzhu");
        params.addQueryStringParameter("friendUuid", item.getUuid());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int resultType) {
                TrStatic.showToastMessage("关注成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                item.setHasGuanzhu(false);
                visitorAdapter.setData(visitors);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Stops both refresh indicators once the request ends, whatever its outcome.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Fetches visit totals for the header; its onFinished also stops the refresh indicators.
     */
    public void loadVisitorStats() {
        RequestParams requestParams = createParams(TrStatic.apiUrl + "/toMeListTotal");
        TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int resultType) {
                CommonBean commonBean = JsonParser.parseObject(result, CommonBean.class).getData();
                // Both counts must be non-null and the header must exist to show them; any other
                // outcome writes "--" into both fields.
                if (commonBean != null && commonBean.getVisitor_total() != null && commonBean.getVisitor_totay_today() != null && headerView != null) {
                    ((TextView) headerView.findViewById(R.id.visitor_total)).setText(commonBean.getVisitor_total());
                    ((TextView) headerView.findViewById(R.id.visitor_totay_today)).setText(commonBean.getVisitor_totay_today());
                } else {
                    ((TextView) headerView.findViewById(R.id.visitor_total)).setText("--");
                    ((TextView) headerView.findViewById(R.id.visitor_totay_today)).setText("--");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

        });
    }


}
