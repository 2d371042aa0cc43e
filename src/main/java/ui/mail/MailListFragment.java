/*
 * Shows one category of public mail as a paged vertical list, fetched from "/gongkaimail" through
 * TrStatic and kept in the mails list behind mailAdapter. onViewCreated builds the list, a spacer
 * header and a load-more listener that raises page and calls loadMails. loadMails replaces the
 * list for page 1 and appends later pages. Scrolling faster than scrollThreshold posts
 * "mail_list_up" or "mail_list_down" on the default EventBus, and TabMainFragment hides or shows
 * its tab bar in response.
 */
package ui.mail;

import android.annotation.SuppressLint;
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
import com.example.threelibrary.model.MailBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.belsatra.futuremail.R;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import log.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import ui.base.BaseTabFragment;

public class MailListFragment extends BaseTabFragment implements AdapterView.OnItemClickListener {
    /**
     * Category name taken from the "category" argument and sent as a query parameter on every
     * request.
     */
    private String category;
    /**
     * Backing list passed to the adapter and used by loadMails to check whether a fresh first page
     * matches what is shown.
     */
    List<MailBean> mails = new ArrayList<>();
    private BaseRecyclerAdapter<MailBean> mailAdapter;
    public WrapRecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    /**
     * Last page requested; raised before each load-more request and lowered again in onError when
     * that request fails.
     */
    private int page = 1;
    /**
     * Set once any page returns fewer than ten mails; nothing in this class clears it.
     */
    private boolean noMoreData = false;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview_nobc, container, false);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        getArguments().getString("intent_String_tabName");
        getArguments().getInt("CategoryId");
        category = getArguments().getString("category");
        setContentView(R.layout.fragment_tabmain_item);
        recyclerView = findViewById(R.id.recyclerView);//找到控件
        recyclerView.setItemAnimator(new DefaultItemAnimator());// 设置动画
        // A staggered layout with one span lays items out as a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));//设置布局
         mailAdapter = new BaseRecyclerAdapter<MailBean>(mails) {
            @Override
            protected int getLayoutId(MailBean data) {
                return R.layout.mail;
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, MailBean data, int position, int type) {
                holder.setText(R.id.remen_title, data.getContent());
                holder.setText(R.id.year, data.getSend_time());
                holder.setText(R.id.author, data.getEmail());
            }

        };
        recyclerView.setAdapter(mailAdapter);// 设置适配器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest dy is kept, so distance is judged per callback. A slow scroll
                // whose dy stays at 5 px or less never posts either event.
                scrollDistance=dy;
                if(dy>0){
                    if (Math.abs(dy) > scrollThreshold) {
                        // Posted on every qualifying callback; TabMainFragment checks its
                        // tabsVisible flag so the bar only animates on a change.
                        EventBus.getDefault().post(new EventMessage("mail_list_up"));
                    }
                }
                if(scrollDistance<0){
                    if (Math.abs(scrollDistance) > scrollThreshold) {
                        EventBus.getDefault().post(new EventMessage("mail_list_down"));
                    }
                }
            }
        });


        // Inflated with a null parent, so the layout params are set by hand: full width and 100 dp
        // plus the status bar height.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.item_empty, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TrStatic.dpToPx(100) +TrStatic.getStatusBarHeight()));
        recyclerView.addHeaderView(emptyView);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // A zero delay defers the work to a later pass of the view's message queue instead
                // of running it inside the listener callback.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(noMoreData){
                            refreshlayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        loadMails(page);
                    }
                }, 0);
            }
        });
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // Initial request for page 1.
        loadMails(page);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops pending what=1 messages so handleMessage does not run after the view is torn down.
        loadingHandler.removeMessages(1);
    }

    /**
     * The parameter page shadows the field; onError compares the two to tell whether a newer
     * request has moved the field on.
     */
    public void loadMails(int page) {
        RequestParams rp = TrStatic.createRequest("/gongkaimail");
        rp.addQueryStringParameter("category", category + "");
        rp.addQueryStringParameter("page", page + "");
        TrStatic.requestGet(rp, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String currentData, int mode) {
                // mode 1 is cached data; it is ignored for pages after the first
                if (page > 1 && mode == 1) {
                    return;
                }
                // The first-page path below can see a cached result (mode 1) and then a network
                // result (mode 2).
                List<MailBean> mailBeans = JsonParser.parse(currentData, MailBean.class).getDataList();

                // A short page marks the end. For example, 7 items sets the flag, but a page of
                // exactly 10 does not, so the next load-more asks for one more page.
                if(mailBeans.size() <10 ){
                    noMoreData =true;
                }

                if (page == 1) {
                    // A network result whose JSON equals the current list leaves the adapter
                    // untouched. A cached result or any difference replaces the whole list.
                    if (mode == 2 && TrStatic.jsonEquals(mails, mailBeans)) {
                        Logger.log("数据相同哦");
                    } else {
                        Logger.log("数据不同哦");
                        mails.clear();
                        mails.addAll(mailBeans);
                        mailAdapter.setData(mails);
                    }
                } else {
                    // Later pages go into both the local list and the adapter, so a later page-1
                    // comparison covers every loaded mail.
                    mails.addAll(mailBeans);
                    mailAdapter.addData(mailBeans);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back only if no other request has moved the field since. For example, if
                // page 3 fails while the field is still 3, it returns to 2 and the next load-more
                // retries page 3.
                if (page > 1 && MailListFragment.this.page == page) {
                    MailListFragment.this.page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both indicators are closed 1000 ms after the request finishes, whichever gesture
                // started it.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Subscribe
    public void onEvent(EventMessage event) {
        event.getMessage();
    }

    int scrollDistance=0;
    /**
     * Per-callback pixel threshold that dy must exceed to post a scroll event.
     */
    int scrollThreshold =5;

    @SuppressLint("HandlerLeak")
    private Handler loadingHandler = new Handler() {
        public void handleMessage(Message msg) {
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    private TextView emptyText;
    private ProgressBar progressBar;

}
