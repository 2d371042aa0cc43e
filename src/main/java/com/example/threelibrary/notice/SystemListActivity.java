/*
 * Presents a paged list of notices with msgType 1 from the noticeList endpoint, and opens a web
 * page for a tapped notice. Requests page by time: lastCreateTime is the current time for page one
 * and the createTime of the last notice held for each later page. loadNotices sends the request
 * and forwards the body to onNoticesLoaded, which replaces or extends the list according to
 * pageNumber. The refresh layout's listener advances or resets pageNumber, noMoreData and the
 * cursor. A tap marks the notice read, then opens its webUrl in JustWebViewActivity.
 */
package com.example.threelibrary.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.player.XimaListPresenter;

import com.allen.library.SuperTextView;
import com.example.JustWebViewActivity;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.NoticeBean;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

public class SystemListActivity extends BaseActivity {
    public XimaListPresenter playbackView;
    private BaseRecyclerAdapter<NoticeBean> adapter;
    List<NoticeBean> items = new ArrayList<>();
    SmartRefreshLayout refreshLayout;
    private String title;
    /**
     * Query cursor for each request. It is overwritten with the current time in onCreate before
     * the first request, and with the last notice's createTime on load-more.
     */
    long lastCreateTime = 1642990058354l;
    long endTime;
    /**
     * Set only when a response carries no rows. A pull back to page one sets it back to false.
     */
    private boolean noMoreData = false;
    /**
     * Value 1 makes the next response replace the list, while higher values append. Only refresh
     * sets it back to 1.
     */
    private int pageNumber = 1;

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
    }

    @Override
    public void onPlayerState(Context context, int state) {
        // playbackView may be unset, and state changes are ignored until it is.
        if (playbackView != null)
        playbackView.selectItem(state);
    }

    /**
     * The field pageNumber, not the page argument, picks replace or append. page is used only for
     * the empty-list toast.
     */
    public void onNoticesLoaded(String text, Integer page) {
        List<NoticeBean> list = JsonParser.parseData(text, NoticeBean.class).getDataList();
        // An empty page of any number sets the flag, and the next load-more then finishes the
        // footer with no more data.
        if (list.size() == 0) {
            noMoreData = true;//说明所有主动消息都读完了，不再刷新
        }
        // Page one clears items, refills it and passes it to the adapter. Other pages append to
        // items and give only the new rows to addData.
        if (pageNumber == 1) {
            items.clear();
            items.addAll(list);
            adapter.setData(items);
            // page is the response code passed by the callback, so the toast needs an empty first
            // page and a code of 2.
            if (list.size() == 0 && page == 2) {
                TrStatic.showToast("暂无任何系统消息哦");
            }
        } else {
            items.addAll(list);
            adapter.addData(list);
        }
    }

    public void loadNotices(final int page) {
        RequestParams requestParams = TrStatic.createRequest(TrStatic.apiUrl + "/noticeList");
        // lastCreateTime is read when the request is built, so it must be set first, and later
        // assignments do not change this request.
        requestParams.addQueryStringParameter("lastCreateTime", "" + lastCreateTime);
        requestParams.addQueryStringParameter("msgType", "1");
        TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String s, int code) {
                // When the code is 1 the response is ignored. Any other code reaches
                // onNoticesLoaded with the code as page.
                if (code == 1) return;
                if (code == 1) {
                    if (page == 1) {
                        onNoticesLoaded(s, code);
                    }
                } else {
                    onNoticesLoaded(s, code);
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
                // Stops both the load-more and refresh animations, whichever one started the
                // request.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice_like_list);
        setupWithCover(this, true);
        // extras is inherited from BaseActivity. When it is absent, the layout title stays and
        // mediaId is not set here.
        if (extras != null) {
            title = extras.getString("title");
            mediaId = extras.getString("mId");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final WrapRecyclerView recyclerView = findViewById(R.id.musiclist_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span in a staggered grid lays the rows out as a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new BaseRecyclerAdapter<NoticeBean>(items) {
            @Override
            protected int getLayoutId(NoticeBean bean) {
                return R.layout.message_item;
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, NoticeBean notice, int viewtype, int pos) {
                holder.setImageUrl(R.id.title_img, notice.getUserInfo().getAvatar(), activity);
                holder.setText(R.id.item_title, notice.getMsg());
                holder.setText(R.id.intro, notice.getTitle());

                // Setting visibility in both branches resets recycled holders. Readed equal to 1
                // hides the marker, and any other value shows it.
                if (notice.getReaded() == 1) {
                    ((SuperTextView) holder.getView(R.id.guanzhu)).setVisibility(View.GONE);
                } else {
                    ((SuperTextView) holder.getView(R.id.guanzhu)).setVisibility(View.VISIBLE);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marking the in-memory notice first lets refresh re-bind the row without
                        // its marker. The server is then notified by relation mId.
                        notice.setReaded(1);
                        adapter.refresh();//更新Item主要针对已读通知

                        TrStatic.markNoticeRead(notice.getRelationMId());
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The web page opens 200 ms later, and only if activityAlive is
                                // still true at that moment.
                                if (!activityAlive) return;
                                Intent intent = new Intent();
                                intent.putExtra("webUrl", notice.getWebUrl());
                                intent.setClass(activity, JustWebViewActivity.class);
                                startActivity(intent);
                            }
                        }, 200);

                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.musiclist_refreshlayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once a page came back empty, this branch runs on every later request for
                        // more until a refresh. The next page is still requested below.
                        if (noMoreData) { //服务器没有新的消息
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // For example, if the held notices end with createTime 8000, pageNumber
                        // goes from 1 to 2 and the cursor becomes 8000. An empty list uses the
                        // current time.
                        pageNumber++;
                        if (items != null && items.size() > 0)
                            lastCreateTime = items.get(items.size() - 1).getCreateTime();
                        else
                            lastCreateTime = System.currentTimeMillis();
                        loadNotices(pageNumber);//刷新页面第pageNumber页
                        // The footer is closed here without waiting, and onFinished closes it
                        // again when the response arrives.
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }

            // Puts paging back at page one with noMoreData cleared, then requests with the current
            // time as cursor.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNumber = 1;//刷新，第一页
                noMoreData = false;
                lastCreateTime = System.currentTimeMillis();
                loadNotices(pageNumber);
                endTime = 999999999l;
                lastCreateTime = System.currentTimeMillis();
                // Closes the refresh indicator at once, with the success flag false.
                refreshLayout.finishRefresh(false);

            }
        });
        lastCreateTime = System.currentTimeMillis();
        loadNotices(pageNumber);

    }


    @Override
    protected void onDestroy() {
        Logger.log("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            if (musicService != null) {
                // Each resume syncs the player marker to the service's play state, and swallows
                // any exception so super.onResume runs.
                playbackView.selectItem(musicService.getPlayState());
            }
        } catch (Exception e) {
        }
        super.onResume();
    }


}
