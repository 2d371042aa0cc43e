/*
 * Shows a paged, single-column list of users fetched from "/myCunMinList" for the current mediaId,
 * with pull-to-refresh and load-more. The page field holds the page the screen currently wants.
 * loadPage sends a GET for a page number, and its callback drops any reply whose page no longer
 * matches that field. handleResponse replaces the list on page 1 and appends on later pages. The
 * noMoreData flag is set by an empty reply and cleared on refresh, and it makes the next load-more
 * mark the layout as having nothing left.
 */
package com.example.threelibrary;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

public class EmptyRecommendActivity extends BaseActivity {

    /**
     * Built in onCreate over dataList before the first loadPage call, so handleResponse always
     * finds it set.
     */
    private BaseRecyclerAdapter<UserInfo> adapter;
    RefreshLayout refreshLayout;
    List<UserInfo> dataList = new ArrayList<>();
    /**
     * Page currently requested: starts at 1, goes up on load-more, goes back to 1 on refresh, and
     * goes down by one when a later page fails.
     */
    private int page = 1;
    /**
     * Set by a reply with no users and checked by the next load-more; only a refresh clears it.
     */
    private boolean noMoreData = false;

    /**
     * Page 1 clears dataList, refills it and hands the whole list to the adapter, while a later
     * page hands only the new items to addData. For example, page 1 with 10 users shows 10 rows,
     * and page 2 with 0 users adds nothing and sets noMoreData. The method argument is not used
     * here.
     */
    public void handleResponse(final String result, int method) {
        List<UserInfo> list = JsonParser.parseResult(result, UserInfo.class).getDataList();
        if (list.size() == 0) {
            noMoreData=true;
        }
        // This reads the field, not the page a request was made for; onSuccess only calls in after
        // checking the two are equal.
        if (page == 1) {
            dataList.clear();
            dataList.addAll(list);
            adapter.replaceData(dataList);
            list.size();
        } else {
            dataList.addAll(list);
            adapter.addData(list);
        }

    }

    /**
     * The parameter shadows the field, and the callbacks compare the two to spot replies that are
     * out of date.
     */
    public void loadPage(final int page) {
        RequestParams params = buildRequestParams("/myCunMinList");
        params.addQueryStringParameter("mId", mediaId);
        params.addQueryStringParameter("page", page + "");
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int method) {
                // A reply for a page the screen has moved past is ignored. For example, page 3 may
                // still be in flight when a refresh resets page to 1.
                if (page != EmptyRecommendActivity.this.page) {
                    return;
                }
                // method 1: only the first page is taken from this result
                if (method == 1) {
                    if (page == 1) {
                        handleResponse(result, method);
                    }
                } else {
                    handleResponse(result, method);
                }
            }

            @Override
            public void onFinished() {
                // Each request, successful or failed, stops both indicators half a second after it
                // ends. The activityAlive check keeps the layout from being touched once the
                // activity is gone.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 500);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed later page that is still current steps page back, so the next load-more
                // asks for it again. For example, page 3 fails, page becomes 2, and the next
                // load-more requests 3. Page 1 is never decremented.
                if (page > 1 && page == EmptyRecommendActivity.this.page) {
                    EmptyRecommendActivity.this.page--;
                }
            }

        });
    }

    @Override
    public void onPlayerState(Context mContext, int state) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_recomment);
        setupActivity(this);

        if (AppConfig.flags.isHasAriaDown()) {
            //注册Aria
            Aria.download(this).register();
        }

        final String api = getIntent().getStringExtra("api");
        WrapRecyclerView recyclerView = findViewById(R.id.recyclerView);

        // The default empty text is shown when there are no rows, and a non-empty "emptyMsg" extra
        // replaces it.
        String emptyMsg = getIntent().getStringExtra("emptyMsg");
        recyclerView.setEmptyMessage("暂时没有相关推荐内容");
        if(!StringUtils2.isEmpty(emptyMsg)){
            recyclerView.setEmptyMessage(emptyMsg);
        }

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noMoreData=false;
                        refreshlayout.finishRefresh(false);
                        page = 1;
                        loadPage(page);
                        refreshlayout.finishRefresh();
                    }
                }, 0);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData) {
                            refreshlayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadPage(page);
                    }
                }, 0);
            }

        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span in a vertical staggered grid gives a single column.
        StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BaseRecyclerAdapter<UserInfo>(dataList) {
            @Override
            protected int getLayoutId(UserInfo item) {
                return R.layout.item_cunmin;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final UserInfo item, int position, int itemViewType) {
                holder.setText(R.id.item_title, item.getNickname());
                // The avatar is loaded only when the user has one, and the stored value goes
                // through TrStatic.getFullImageUrl first.
                if (item.getAvatar() != null) {
                    holder.loadImage(R.id.title_img, TrStatic.getFullImageUrl(item.getAvatar()), activity);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens route 2011 with the tapped user's uuid as queryUuid.
                        Bundle b = new Bundle();
                        b.putString("title","个人中心");
                        b.putString("isMine","yes");
                        b.putString("queryUuid",item.getUuid());
                        ActionRouter.open(2011,b);
                    }
                });

            }
        };
        recyclerView.setAdapter(adapter);
        // Refresh clears noMoreData and sets page to 1 before requesting, so the reply replaces
        // the list instead of appending. The indicator is finished at once, without waiting for
        // the reply.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                noMoreData = false;
                page = 1;
                loadPage(page);
                refreshlayout.finishRefresh(false);
            }

            // When noMoreData is already set, the layout is marked as having no more data, but
            // page is still advanced and requested.
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData) {
                            refreshlayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadPage(page);
                    }
                }, 0);
            }

        });

        // Hands the adapter dataList, still empty here, before the first request.
        dataList.addAll(new ArrayList<UserInfo>());
        adapter.replaceData(dataList);
        // The members' first page is asked for as the screen opens.
        loadPage(page);


    }

}
