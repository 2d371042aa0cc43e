/*
 * Fetches the user's collected items page by page from the collectList endpoint with fun=4, shows
 * them in a pull-to-refresh list, and plays a tapped item of collect type 4. onCreate sets up a
 * category grid and the main list, wires refresh and load-more, then requests page 1. Each
 * response goes to handleResult, which replaces collectList on page 1 and appends to it on later
 * pages. The page and noMoreData fields are shared by the refresh listener, the request callbacks
 * and handleResult, so load-more must raise page before requesting. A tapped audio item goes
 * through playItem, which marks the selection in collectList and hands the whole list to the
 * player cache.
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

public class CollectMp3Activity extends BaseActivity implements View.OnClickListener {

    RefreshLayout refreshLayout;
    private BaseRecyclerAdapter<CollectBean> collectAdapter;
    private RecyclerView categoryRecyclerView;
    private TextView emptyView;
    private ProgressBar loadingBar;

    /**
     * Holds the rows in server order, so an adapter position is also an index into this list;
     * playItem and handleResult both rely on that.
     */
    List<CollectBean> collectList = new ArrayList<>();
    List<LunBoItemBean> categoryList = new ArrayList<>();
    /**
     * One-based page number: refresh resets it to 1, load-more raises it by one, and a failed
     * request for the current page moves it back one.
     */
    private int page = 1;
    /**
     * Set by handleResult when a page brings fewer than 20 rows; load-more reads it to show the
     * refresh layout's no-more state.
     */
    private boolean noMoreData = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_mp3);

        barTitle = "Mp3收藏";
        setupWithCover(CollectMp3Activity.this, true);
        initCategory();

        WrapRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a single vertical span lays the rows out like a plain vertical
        // list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setEmptyText("没有任何Mp3收藏哦");
        collectAdapter = new BaseRecyclerAdapter<CollectBean>(collectList) {
            @Override
            protected int getItemLayoutId(CollectBean item) {
                return R.layout.item_collect;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final CollectBean item, final int position, int itemType) {

                // When baseUrl contains "192", each title gets its position as a prefix, for
                // example position 3 and title "A" show as "3__A".
                if (TrStatic.baseUrl.indexOf("192") > -1) {
                    holder.setText(R.id.my_topic_title_text, position + "__" + item.getTitle());
                } else {
                    holder.setText(R.id.my_topic_title_text, item.getTitle());
                }

                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.my_topic_image, item.getCoverImg(), activity);
                } else {
                    holder.loadImage(R.id.my_topic_image, null, activity);
                }


                // Maps collectType to the label in my_topic_type: 1, 1001, 4, 3 and 2 each get
                // their own text, and any other value shows "--".
                if (item.getCollectType() == 1) {//视频
                    holder.setText(R.id.my_topic_type, "视频");
                } else if (item.getCollectType() == 1001) {//网络视频
                    holder.setText(R.id.my_topic_type, "网络视频");
                } else if (item.getCollectType() == 4) {//音乐
                    holder.setText(R.id.my_topic_type, "音乐");
                } else if (item.getCollectType() == 3) {//文章
                    holder.setText(R.id.my_topic_type, "文章");
                } else if (item.getCollectType() == 2) {//圈子
                    holder.setText(R.id.my_topic_type, "圈子");
                } else {//未知
                    holder.setText(R.id.my_topic_type, "--");
                }

                // The callback runs when the row's parent view is tapped; only collect type 4
                // leads to playback in this list.
                TrStatic.bindReadClick(holder.getView(R.id.parent), item.getTitle(), new TrStatic.ClickCallback() {
                    @Override
                    public void onClick(View v) {

                        int collectType = item.getCollectType();
                        switch (collectType) {
                            case 1:
                                RemenBean remenBean = new RemenBean();
                                remenBean.setmId(item.getCollectId());
                                if (StringUtils2.isEmpty(item.getParentMId())) {
                                    remenBean.setParentMId(item.getCollectId());
                                } else {
                                    remenBean.setParentMId(item.getParentMId());
                                }
                                remenBean.setvIndex(item.getvIndex());
                                remenBean.setTitle(item.getTitle());
                                remenBean.setCoverImg(item.getCoverImg());
                                if (item.getCollectType() == 1001) {//优酷视频
                                    remenBean.setFrom("优酷");
                                }
                                if (item.getCollectType() == 1) {
                                    remenBean.setFrom("戏缘");
                                }
                                remenBean.setDetailType(item.getDetailType());

                                break;
                            // An audio row with an empty play URL shows a toast and is not played;
                            // otherwise playItem selects it and queues it, and then the player
                            // screen is opened.
                            case 4:
                                String playUrl = item.getPlayUrl();
                                if (StringUtils2.isEmpty(playUrl)) {
                                    TrStatic.showToastMessage("收藏失效，请稍后再试");
                                } else {
                                    playItem(position);
                                    ActionRouter.openPlayer();
                                }
                                break;
                            // Any collect type other than 1 and 4 only shows a toast.
                            default:
                                TrStatic.showToastMessage("请下载最新版本的APP");
                                break;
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
                // A zero delay still posts the work to the layout's message queue, so it runs
                // after the current load-more callback returns.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMoreData) {
                            refreshlayout.setNoMoreData(true);
                        }
                        // page is raised before the request so that handleResult, reading the
                        // field, appends instead of replacing; if the request fails, onError
                        // lowers it again.
                        page++;
                        requestList(page);
                        // Ends the load-more animation at once; onFinished calls finishLoadMore
                        // again when the request completes.
                        refreshlayout.finishLoadMore();
                    }
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page to 1 makes handleResult clear collectList and replace the adapter
                // data instead of appending.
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
     * Parses the body as a list of CollectBean and uses the page field, not the requested page, to
     * choose between replacing and appending.
     */
    public void handleResult(String result) {

        final List<CollectBean> remenDingpinList = JsonParser.parseList(result, CollectBean.class).getDataList();
        // 20 is taken as the full page size: 20 rows keep load-more enabled, while 7 rows set
        // noMoreData and turn load-more's no-more state on.
        if (remenDingpinList.size() < 20) {
            noMoreData = true;
            refreshLayout.setNoMoreData(true);
        } else {
            noMoreData = false;
            refreshLayout.setNoMoreData(false);
            refreshLayout.setEnableLoadMore(true);
        }
        // On page 1 the list is cleared first, so a refresh drops the rows from every earlier
        // page.
        if (page == 1) {
            int dataSize = remenDingpinList.size();
            collectList.clear();
            collectList.addAll(remenDingpinList);
            collectAdapter.updateData(collectList);
        } else {
            collectList.addAll(remenDingpinList);
            collectAdapter.addData(remenDingpinList);
        }
    }

    /**
     * Clears any other selected row, marks the tapped row, and caches every collected row as a
     * XimaMp3 so the player queue is the whole list starting at position.
     */
    public void playItem(int position) {
        if (collectList.size() < position) {
            return;
        }
        int oldSelected = -1;

        // The scan clears every selected row except position and refreshes each one; if several
        // rows were selected, oldSelected ends up holding the last of them.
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
        // Tapping the row that is already selected leaves oldSelected equal to position, so
        // nothing is rebuilt or replayed; for example, selected row 0 and tapped row 2 give 0 !=
        // 2, so row 2 becomes the one to play.
        if (oldSelected != position) {
            collectList.get(position).setSelected(true);
            List<XimaMp3> ximaMp3List = new ArrayList<>();
            // Every row is copied, not only the tapped one, with duration fixed at 0 and play
            // count fixed at 9876, and the cover used for both the large and the middle image.
            for (CollectBean bean : collectList) {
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
            }
            // The cached list and the cached start index have to agree, so position indexes into
            // the same order as collectList.
            TrStatic.cacheXimaList(ximaMp3List);
            TrStatic.cacheInt(position);
            playAlbum("down", page, "ximaMp3", "", TrStatic.albumUrl, position);
            collectAdapter.refreshItem(collectList, position);
        }
    }

    /**
     * The page parameter shadows the field; the callbacks compare the two to tell whether the
     * response is still for the current page.
     */
    public void requestList(final int page) {
        RequestParams request = TrStatic.createRequest(TrStatic.apiUrl + "/collectList");
        request.addQueryStringParameter("page", page + "");
        request.addQueryStringParameter("fun", "4");

        TrStatic.requestGet(request, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int resultCode) {

                // With resultCode 1 the body is used only for page 1, so a page-2 response with
                // code 1 leaves the list unchanged; any other code is always passed to
                // handleResult.
                if (resultCode == 1) {
                    if (page == 1) {
                        handleResult(result);
                    }
                } else {
                    handleResult(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the page++ from load-more only when no newer request has already moved
                // page on, for example a failed page 3 while page is still 3 sets page back to 2.
                if (page > 1 && CollectMp3Activity.this.page == page) {
                    CollectMp3Activity.this.page = page - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so both the refresh and the load-more
                // spinners always stop.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Builds a four-column grid backed by categoryList; its rows open screens named in each item's
     * bundleExtra.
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

                // Without a cover image the image view is hidden, so the cell shows only its
                // title.
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img, item.getCoverImg(), activity);
                } else {
                    holder.getView(R.id.category_img).setVisibility(View.GONE);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only items whose contentType is "other" react to a tap, and contentType
                        // must not be null because equals is called on it before the try.
                        if (item.getContentType().equals("other")) {
                            String other = item.getBundleExtra();
                            try {
                                ResultBean resultBean = JsonParser.parseResult(other, UmengMsg.class);
                                Intent it = new Intent(activity, Class.forName(((UmengMsg) resultBean.getData()).getActivity()));
                                Bundle bundle = new Bundle();
                                for (Map.Entry<String, String> entry : ((UmengMsg) resultBean.getData()).getBundle().entrySet()) {
                                    // A key containing "_int" is stored as an int under the key
                                    // with "_int" removed, for example "id_int" with value "5"
                                    // becomes int extra "id" = 5; all other keys are stored as
                                    // strings.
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
