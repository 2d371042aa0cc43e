/*
 * Builds a lazily created tab that shows the user's mails in a single-column list and loads them
 * page by page from "/myMail". getRemenTuijian(1) runs once at creation, and each load-more raises
 * the page field and requests the next page. The request callback writes into the collection list
 * that the adapter was built on, and it keeps the page and noMore fields in step. Vertical scrolls
 * beyond a small threshold are posted on EventBus as "mail_list_up" or "mail_list_down", and
 * MymalWrapFragment uses them to slide its tab bar.
 */
package com.belsatra.futuremail.user.mymail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.belsatra.futuremail.R;
import com.example.threelibrary.model.MailBean;
import com.belsatra.futuremail.util.Static;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MymailItemFragment extends LazyFragment implements AdapterView.OnItemClickListener {
    public WrapRecyclerView recyclerView;
    private BaseRecyclerAdapter<MailBean> mAdapter;
    List<MailBean> collection = new ArrayList<>();
    private String name;
    private String tabName;
    private int CategoryId;
    private String category;
    private int page = 1;
    private boolean noMore = false;
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";//这个Fragment在哪一个tab
    public static final String INTENT_INT_POSITION = "intent_int_position";//这个Fragment在TAB里面的位置
    private ProgressBar progressBar;
    private TextView textView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Vertical delta of the latest scroll callback, in pixels.
     */
    int mydy = 0;
    /**
     * A scroll must move more than this many pixels to post an event: dy 3 posts nothing, dy 12
     * posts "mail_list_up" and dy -12 posts "mail_list_down".
     */
    int mydyFudu = 5;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview_nobc, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The arguments bundle must be set before the view is created, as MymalWrapFragment's
        // adapter does, because getArguments() is dereferenced here.
        tabName = getArguments().getString(INTENT_STRING_TABNAME);
        CategoryId = getArguments().getInt("CategoryId");
        category = getArguments().getString("category");
        setContentView(R.layout.fragment_tabmain_item);//注意不要在Fragment的onCreateView中返回layout视图
        // Paired with the unregister in onDestroyViewLazy; EventBus throws if the same subscriber
        // is registered twice while still registered.
        EventBus.getDefault().register(this);


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span makes the staggered grid behave as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is constructed on the fragment's own collection list and binds each mail's
        // content, send time and email into R.layout.mail.
        mAdapter=new BaseRecyclerAdapter<MailBean>(collection) {
            @Override
            protected void convert(RecyclerViewHolder holder, MailBean model, int position, int viewType) {

                holder.setText(R.id.remen_title,model.getContent());
                holder.setText(R.id.year,model.getSend_time());
                holder.setText(R.id.author,model.getEmail());
            }

            @Override
            protected int getLayoutId(MailBean data) {
                return R.layout.mail;
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mydy = dy;
                // A positive dy means the content moved toward later items.
                if (mydy > 0 && Math.abs(mydy) > mydyFudu) {
                    EventBus.getDefault().post(new EventUtil("mail_list_up"));

                }
                if (mydy < 0 && Math.abs(mydy) > mydyFudu) {
                    EventBus.getDefault().post(new EventUtil("mail_list_down"));
                }
            }
        });

        // Inflated with a null parent, so the root's XML layout params are dropped, and they are
        // set explicitly below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_empty, null);

        // The header is blank space 100dp plus the status bar height tall, so the first mail
        // starts that far down the list.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Static.dip2px(100) + Static.getStatuBarHeight());
        view.setLayoutParams(layoutParams);

        recyclerView.addHeaderView(view);

        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // A delay of 0 still defers the body to a later pass of the UI thread's message
                // loop.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When noMore is set, no request is sent and page stays as it is.
                        // finishLoadMore runs at once, before the response comes back.
                        if (noMore) {
                            refreshlayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // The page is raised before the request, and onError lowers it again if
                        // that request fails.
                        page++;
                        getRemenTuijian(page);
                        refreshlayout.finishLoadMore();
                    }
                }, 0);
            }
        });

        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        // The first page is requested as soon as the view is built.
        getRemenTuijian(page);
    }

    @Subscribe
    public void onEvent(EventUtil event) {
        event.getMsg();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * The final page parameter shadows the page field, so the callback works with the page that
     * was requested even if the field changes before the response arrives.
     */
    public void getRemenTuijian(final int page) {

        RequestParams entity = TrStatic.createRequest("/myMail");
        entity.addQueryStringParameter("page", "" + page);
        Static.getWebData(entity, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int cacheType) {

                Collection<MailBean> collection = ResultUtil.getDataList(result, MailBean.class).getDataList();

                // An empty page 1 with cacheType 2 only shows a toast and returns, leaving the
                // list and noMore unchanged.
                if (page == 1 && cacheType == 2 && collection.size() == 0) {
                    Static.Dtoast("还没有收到邮件哦。");
                    return;
                }


                // For pages after the first, a cacheType 1 result is dropped, so a later page is
                // appended only from a cacheType 2 result and not once for every delivery.
                if (page > 1 && cacheType == 1) {
                    return;
                }

                // Any page with fewer than 10 mails marks the end, and a full one clears it (a short
                // cached page 1 is followed by the network's). Later load-more calls then call
                // finishLoadMoreWithNoMoreData.
                noMore = collection.size() < 10;
                if (page == 1) {
                    //这里判断二次请求的数据一致的话就不刷新列表，避免闪屏。
                    if (cacheType == 2 && Static.ObjectEqualsString(MymailItemFragment.this.collection, collection)) {
                        Logger.d("数据相同哦");
                    } else {
                        Logger.d("数据不同哦");
                        // Clearing before adding replaces page 1 in place instead of stacking it
                        // onto rows from an earlier delivery.
                        MymailItemFragment.this.collection.clear();
                        MymailItemFragment.this.collection.addAll(collection);
                        mAdapter.refresh(MymailItemFragment.this.collection);
                    }
                } else {
                    // Later pages are appended to the fragment's list and also passed to the
                    // adapter.
                    MymailItemFragment.this.collection.addAll(collection);
                    mAdapter.addData(collection);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back the increment made by load-more: if page 3 fails, the field returns
                // to 2, so the next load-more asks for page 3 again; a failed page 1 leaves it at
                // 1.
                if (page > 1) {
                    MymailItemFragment.this.page = page - 1;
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
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        handler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }
}
