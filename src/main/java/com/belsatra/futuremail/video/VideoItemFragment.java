/*
 * Loads and shows one category's mails in a single-column list, fetching pages from the
 * "/gongkaimail" request and reporting scroll direction on the EventBus. onCreateViewLazy reads
 * the arguments set by the wrapper fragment, builds the adapter over collection, and adds a header
 * spacer. It then wires load-more to advance page and call getRemenTuijian, and starts by loading
 * page 1. The request callback replaces the list for page 1, appends to it for later pages,
 * updates noMore, and moves page back one step when a request fails. Scroll steps larger than 5 px
 * post "mail_list_up" or "mail_list_down", and the wrapper uses these to hide or show its tab bar.
 */
package com.belsatra.futuremail.video;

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
import org.xutils.http.RequestParams;

public class VideoItemFragment extends LazyFragment implements AdapterView.OnItemClickListener {
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    public static final String INTENT_INT_POSITION = "intent_int_position";
    private ProgressBar progressBar;
    private TextView textView;

    public WrapRecyclerView recyclerView;
    private BaseRecyclerAdapter<MailBean> mAdapter;
    /**
     * The backing list given to mAdapter; a page-1 result replaces its contents and each later
     * page is appended.
     */
    List<MailBean> collection = new ArrayList<MailBean>();

    private String tabName;
    private String name;
    private String category;
    private int CategoryId;
    /**
     * The highest page number requested so far; load-more raises it before sending a request, and
     * onError lowers it again when that request fails.
     */
    private int page = 1;
    private boolean noMore = false;
    int mydy = 0;
    /**
     * The per-callback scroll distance in pixels that dy has to exceed before a direction event is
     * posted.
     */
    int mydyFudu = 5;
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview_nobc, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // These keys are the ones VideoCategoryWrapFragment.getFragmentForPage writes, so this
        // fragment has to be created with arguments set.
        tabName = getArguments().getString(INTENT_STRING_TABNAME);
        CategoryId = getArguments().getInt("CategoryId");
        category = getArguments().getString("category");
        setContentView(R.layout.fragment_tabmain_item);
        EventBus.getDefault().register(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one vertical span behaves as a plain single-column list.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new BaseRecyclerAdapter<MailBean>(collection) {
            @Override
            protected void convert(RecyclerViewHolder holder, MailBean model, int position,int type) {
                holder.setText(R.id.remen_title,model.getContent());
               holder.setText(R.id.year,model.getSend_time());
                holder.setText(R.id.author,model.getEmail());
            }

            @Override
            protected int getLayoutId(MailBean t) {
                return R.layout.mail;
            }
        };
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mydy=dy;
                // A positive dy means the content moved up as the user reads further down. For
                // example, dy = 12 posts "mail_list_up", dy = -8 posts "mail_list_down", and dy =
                // 3 posts nothing.
                if (mydy > 0 && Math.abs(mydy) > mydyFudu) {
                    EventBus.getDefault().post(new EventUtil("mail_list_up"));
                }
                if (mydy < 0 && Math.abs(mydy) > mydyFudu) {
                    EventBus.getDefault().post(new EventUtil("mail_list_down"));
                }
            }
        });

        View spacer = LayoutInflater.from(getContext()).inflate(R.layout.item_empty, null);
        LinearLayout.LayoutParams layoutParaams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The spacer is 100 dp, converted by Static.dip2px, plus the status bar height, so the
        // first mail starts below that offset.
        layoutParaams.height = Static.dip2px(100) + Static.getStatuBarHeight();
        spacer.setLayoutParams(layoutParaams);
        recyclerView.addHeaderView(spacer);
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with a 0 delay moves the noMore check and the next request to a later
                // pass of the main loop, outside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // The page number goes up before the request is sent, and finishLoadMore
                        // is called right away instead of waiting for the response.
                        page++;
                        getRemenTuijian(page);
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });
        refreshLayout.setEnableAutoLoadMore(true);
        // While the layout is refreshing or loading, the list ignores touches.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        getRemenTuijian(page);
    }

    /**
     * @param userEvent 事件
     */
    @Subscribe
    public void onEvent(EventUtil userEvent) {
        String msg = userEvent.getMsg();
    }

    public void getRemenTuijian(final int page) {
        final RequestParams params = TrStatic.createRequest("/gongkaimail");
        // The server receives the category name, not CategoryId.
        params.addQueryStringParameter("category",  category+"");
        params.addQueryStringParameter("page", page + "");
        Static.getWebData(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int mCacheCode) {
                // 翻页时不处理 code 为 1 的回调
                if (page > 1 && mCacheCode == 1) {
                    return;
                }
                Collection<MailBean> brandList = ResultUtil.getDataList(result, MailBean.class).getDataList();
                // Fewer than 10 items marks the last page, and a full one clears it (a short cached
                // page 1 is followed by the network's). A final page of exactly 10 costs one more
                // request that returns fewer.
                noMore = brandList.size() < 10;
                // Page 1 replaces the whole list, so a repeated page-1 load never duplicates rows;
                // later pages go to the adapter through addData.
                if (page == 1) {
                    //数据没变不更新
                    if (mCacheCode == 2 && Static.ObjectEqualsString(collection, brandList)) {
                        Logger.d("数据相同哦");
                    } else {
                        Logger.d("数据不同哦");
                        collection.clear();
                        collection.addAll(brandList);
                        mAdapter.refresh(collection);
                    }
                } else {
                    collection.addAll(brandList);
                    mAdapter.addData(brandList);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.e(ex, "load page " + page + " failed");
                // Step back so the next load-more asks for this page again.
                if (page > 1 && VideoItemFragment.this.page == page) {
                    VideoItemFragment.this.page = page - 1;
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops any pending message with what = 1, so handleMessage does not touch this fragment's
        // views after they are destroyed.
        handler.removeMessages(1);
        // Matches the register call in onCreateViewLazy.
        EventBus.getDefault().unregister(this);
    }
}
