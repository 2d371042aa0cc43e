/*
 * Fetches the user's collected items page by page from the collectList endpoint with fun=1, shows
 * them in a two-column pull-to-refresh grid, and opens a tapped item. onCreate sets up a category
 * grid and the main list, wires refresh and load-more, then requests page 1. handleResult replaces
 * collectList on page 1 and appends to it on later pages, using the shared page field that the
 * listeners and request callbacks also change. Video rows of collect type 1 or 1001 are turned
 * into a RemenBean and handed to the favorite manager's play. Audio rows of type 4 go through
 * playItem, which queues only the tapped row.
 */
package com.example.threelibrary.collect.folder;

import android.annotation.SuppressLint;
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

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.belsatra.baselibrary.model.RemenBean;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import log.Logger;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class CollectVideoActivity extends BaseActivity implements View.OnClickListener {

    RefreshLayout refreshLayout;
    private BaseRecyclerAdapter<CollectBean> collectAdapter;
    private RecyclerView categoryRecyclerView;
    private TextView emptyView;
    private ProgressBar loadingBar;

    /**
     * Rows in server order; an adapter position indexes straight into this list.
     */
    List<CollectBean> collectList = new ArrayList<>();
    List<LunBoItemBean> categoryList = new ArrayList<>();
    /**
     * One-based page number: refresh sets it to 1, load-more raises it by one, and onError rolls
     * it back by one when the current page fails.
     */
    private int page = 1;
    /**
     * True once a page has returned fewer than 20 rows; load-more uses it to set the no-more
     * state.
     */
    private boolean noMoreData = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_video);

        barTitle = "视频收藏";
        setupWithCover(CollectVideoActivity.this, true);
        initCategory();

        WrapRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two vertical spans, so the rows fill a two-column grid.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setEmptyText("没有任何视频收藏哦");
        collectAdapter = new BaseRecyclerAdapter<CollectBean>(collectList) {
            @Override
            protected int getItemLayoutId(CollectBean item) {
                return R.layout.remen;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final CollectBean item, final int position, int itemType) {

                // When baseUrl contains "192", the title is shown with its position as a prefix,
                // for example "0__Title".
                if (TrStatic.baseUrl.indexOf("192") > -1) {
                    holder.setText(R.id.remen_title, position + "__" + item.getTitle());
                } else {
                    holder.setText(R.id.remen_title, item.getTitle());
                }

                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.remen_img, item.getCoverImg(), activity);
                } else {
                    holder.loadImage(R.id.remen_img, null, activity);
                }

                TrStatic.bindReadClick(holder.getView(R.id.parent), item.getTitle(), new TrStatic.ClickCallback() {
                    @Override
                    public void onClick(View v) {

                        int collectType = item.getCollectType();
                        // Type 4 plays as audio and returns; types 1 and 1001 fall through to
                        // build a RemenBean; any other type shows a toast and returns.
                        switch (collectType) {
                            case 4:
                                playItem(position);
                                ActionRouter.openPlayer();
                                return;
                            case 1:
                            case 1001:
                                break;
                            default:
                                TrStatic.showToastMessage("请下载最新版本的APP");
                                return;
                        }
                        RemenBean remenBean = new RemenBean();
                        remenBean.setmId(item.getCollectId());
                        // When the row has no parent id, the collect id is used as its own parent.
                        if (StringUtils2.isEmpty(item.getParentMId())) {
                            remenBean.setParentMId(item.getCollectId());
                        } else {
                            remenBean.setParentMId(item.getParentMId());
                        }
                        remenBean.setvIndex(item.getvIndex());
                        remenBean.setTitle(item.getTitle());
                        remenBean.setCoverImg(item.getCoverImg());

                        remenBean.setDetailType(item.getDetailType());
                        // The from field is set only for types 1001 and 1, which are the only
                        // types that reach this point.
                        if (item.getCollectType() == 1001) {//优酷视频
                            remenBean.setFrom("优酷");
                        }
                        if (item.getCollectType() == 1) {
                            remenBean.setFrom("戏缘");
                        }
                        remenBean.setDetailType(item.getDetailType());
                        // "haokan" and every other detail type open in the one video player, as in
                        // CollectActivity and VideoDownActivity.
                        if ("haokan".equals(remenBean.getDetailType())) {
                            AppConfig.instance.FavoriteManager.play(remenBean);
                        } else {
                            AppConfig.instance.FavoriteManager.play(remenBean);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(collectAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // The posted runnable runs after the load-more callback returns; it raises page,
                // requests that page, and ends the animation at once, while onFinished ends it
                // again later.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData) {
                            refreshlayout.setNoMoreData(true);
                        }
                        page++;
                        requestList(page);
                        refreshlayout.finishLoadMore();
                    }
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page to 1 makes the next handleResult clear and replace the list.
                page = 1;
                requestList(page);
            }
        });

        requestList(page);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    /**
     * type receives the request's resultCode; it affects only the empty-list toast on page 1.
     */
    public void handleResult(String result, int type) {

        final List<CollectBean> remenDingpinList = JsonParser.parseList(result, CollectBean.class).getDataList();
        // With a page size of 20, 19 rows or fewer set noMoreData, while exactly 20 enable
        // load-more again.
        if (remenDingpinList.size() < 20) {
            noMoreData = true;
            refreshLayout.setNoMoreData(true);
        } else {
            noMoreData = false;
            refreshLayout.setNoMoreData(false);
            refreshLayout.setEnableLoadMore(true);
        }
        if (page == 1) {
            // An empty page 1 shows a toast only when resultCode is 2, for example resultCode 2
            // with 0 rows; an empty list is still applied, so the grid is cleared.
            if (remenDingpinList.size() == 0) {
                if (type == 2) {
                    TrStatic.showToast("没有收藏的视频");
                }
            }

            collectList.clear();
            collectList.addAll(remenDingpinList);
            collectAdapter.updateData(collectList);
        } else {
            collectList.addAll(remenDingpinList);
            collectAdapter.addData(remenDingpinList);
        }
    }


    /**
     * Unlike the audio list's version, this queues just the tapped row at index 0, so the player
     * has a single track.
     */
    public void playItem(int position) {
        if (collectList.size() < position) {
            return;
        }
        int oldSelected = -1;

        for (int i = 0; i < collectList.size(); i++) {
            CollectBean collectBean = collectList.get(i);
            if (collectBean.isSelected()) {
                oldSelected = i;
                if (position != i) {
                    collectList.get(i).setSelected(false);
                    collectAdapter.refreshItem(collectList, i);
                }
            }
        }
        // When the tapped row is already selected, oldSelected equals position and the method does
        // nothing further.
        if (oldSelected != position) {
            List<XimaMp3> ximaMp3List = new ArrayList<>();
            CollectBean bean = collectList.get(position);

            // Other rows have already been deselected by this point, so an empty play URL leaves
            // no row selected and only shows a toast.
            if (StringUtils2.isEmpty(bean.getPlayUrl())) {
                TrStatic.showToastMessage("收藏失效，请稍后再试");
                return;
            }
            collectList.get(position).setSelected(true);
            XimaMp3 mp3 = new XimaMp3();
            mp3.setPlayUrl64(bean.getPlayUrl());
            mp3.setTitle(bean.getTitle());
            mp3.setDuration(0);
            mp3.setCoverLarge(bean.getCoverImg());
            mp3.setCoverMiddle(bean.getCoverImg());
            mp3.setPlaytimes(9876);
            mp3.setmId(bean.getCollectId());
            mp3.setFromWhere(bean.getDetailType());
            mp3.setMp3Type(bean.getCollectType());
            ximaMp3List.add(mp3);

            TrStatic.cacheXimaList(ximaMp3List);
            // The start index is 0 because the cached list holds only the tapped row.
            TrStatic.cacheInt(0);
            playAlbum("down", page, "ximaMp3", "", TrStatic.albumUrl, 0);
            collectAdapter.refreshItem(collectList, position);
        }
    }

    /**
     * Differs from the audio list's request only in fun=1; the page parameter shadows the field so
     * the callbacks can tell whether the response is still current.
     */
    public void requestList(final int page) {
        RequestParams request = TrStatic.createRequest(TrStatic.apiUrl + "/collectList");
        request.addQueryStringParameter("page", page + "");
        request.addQueryStringParameter("fun", "1");

        TrStatic.requestGet(request, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int resultCode) {

                // A response with resultCode 1 is applied only for page 1; any other code is
                // applied on every page.
                if (resultCode == 1) {
                    if (page == 1) {
                        handleResult(result, resultCode);
                    }
                } else {
                    handleResult(result, resultCode);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls page back only when it still equals the failed page, for example a failed
                // page 2 with page still 2 sets page to 1, so the next load-more asks for page 2
                // again.
                if (page > 1 && CollectVideoActivity.this.page == page) {
                    CollectVideoActivity.this.page = page - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Always runs after the request ends, so both spinners stop whether it succeeded
                // or failed.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Four-column grid backed by categoryList; each cell shows a blue title at size 25 and an
     * optional image.
     */
    public void initCategory() {

        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        categoryRecyclerView.setAdapter(new BaseRecyclerAdapter<LunBoItemBean>(categoryList) {

            @Override
            protected int getItemLayoutId(LunBoItemBean item) {
                return R.layout.item_collect_category;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final LunBoItemBean item, final int itemType, int itemLayoutId) {
                holder.setText(R.id.remen_title, item.getTitle()).setTextColor(getResources().getColor(R.color.blue));
                holder.setText(R.id.remen_title, item.getTitle()).setTextSize(25);

                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img, item.getCoverImg(), activity);
                } else {
                    holder.getView(R.id.category_img).setVisibility(View.GONE);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only contentType "other" responds to a tap; contentType must be non-null
                        // because equals runs before the try.
                        if (item.getContentType().equals("other")) {
                            String other = item.getBundleExtra();
                            try {
                                ResultBean resultBean = JsonParser.parseResult(other, UmengMsg.class);
                                Intent it = new Intent(activity, Class.forName(((UmengMsg) resultBean.getData()).getActivity()));
                                Bundle bundle = new Bundle();
                                for (Map.Entry<String, String> entry : ((UmengMsg) resultBean.getData()).getBundle().entrySet()) {
                                    // Keys containing "_int" become int extras with that marker
                                    // removed, so "page_int" = "3" becomes int "page" = 3; a value
                                    // that is not a number throws, is logged, and no screen is
                                    // started.
                                    if (String.valueOf(entry.getKey()).indexOf("_int") > -1) {
                                        bundle.putInt(String.valueOf(entry.getKey()).replace("_int", ""), Integer.parseInt(entry.getValue()));
                                    } else {
                                        bundle.putString(String.valueOf(entry.getKey()), entry.getValue());
                                    }
                                }
                                it.putExtras(bundle);
                                startActivity(it);
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
        new Intent();
    }
}
