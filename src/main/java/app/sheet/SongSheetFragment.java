/*
 * Lists song folders for one category in a single-column staggered grid, loading them page by page
 * from getFolderList. initView reads the category argument, wires the adapter and load-more, and
 * then loads page 1. loadPage parses each response into the shared sheets list, replacing it for
 * page 1 and appending for later pages. A page of fewer than 20 items sets noMoreData. A failed
 * load of a later page rolls the counter back, so the next load-more asks for that page again.
 * Tapping a row opens the folder through FolderDetailActivity or ActionRouter, depending on
 * funType.
 */
package app.sheet;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import log.Logger;
import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class SongSheetFragment extends BaseFragment {
    private BaseRecyclerAdapter<SuperBean> adapter;
    /**
     * The same list the adapter is built with; loadPage clears, refills and extends it.
     */
    List<SuperBean> sheets = new ArrayList<SuperBean>();
    private String category;
    /**
     * The last page requested. It is advanced by load-more and decremented by onError when that
     * request fails.
     */
    private int page = 1;
    private ProgressBar progressBar;
    /**
     * Set once a response holds fewer than 20 items; nothing here resets it.
     */
    private boolean noMoreData = false;
    private TextView emptyText;

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.layout_preview, viewGroup, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getArgs().getString("intent_String_tabName");
        this.getArgs().getInt("CategoryId");
        category = getArgs().getString("category");
        setContentLayout(R.layout.fragment_song_sheet_item);

        RecyclerView mRecyclerView = findView(R.id.recyclerView);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());//设置动画
        // A single span makes the staggered grid behave as a vertical list.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));//瀑布流,网格布局
        adapter = new BaseRecyclerAdapter<SuperBean>(this.sheets) {
            @Override
            protected int getLayoutId(SuperBean s) {
                return R.layout.list_item_sheet;
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, final SuperBean bean, int position, int viewtype) {
                holder.setText(R.id.pref_title, bean.getName());

                // The image is loaded only when the row has a cover URL.
                if (bean.getCoverImg() != null) {
                    holder.setImageUrl(R.id.pref_head_img, bean.getCoverImg(), SongSheetFragment.this.getHostContext());
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("folder_mId", bean.getmId());
                        // The fragment's own fun argument is passed on to the screen that opens.
                        bundle.putInt("fun", SongSheetFragment.this.args.getInt("fun"));
                        bundle.putString("title", bean.getName());
                        intent.putExtras(bundle);
                        // The two funType checks are separate, and any other value makes a tap do
                        // nothing.
                        if (SongSheetFragment.this.funType == 4) {
                            intent.setClass(SongSheetFragment.this.activityContext, FolderDetailActivity.class);
                            SongSheetFragment.this.openActivity(intent);
                        }
                        if (SongSheetFragment.this.funType == 1204) {
                            ActionRouter.open(2032, bundle);
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
        RefreshLayout refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A delay of 0 still defers the work to a later pass of the main looper.
                refreshLayout.getLayout().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // When the flag is set, the layout is told there is nothing more to load.
                        // The counter still advances and loadPage still runs.
                        if (noMoreData)
                            refreshLayout.setNoMoreData(true);
                        page++;
                        loadPage(page);
                        // loadPage is asynchronous, so the load-more indicator is dismissed as
                        // soon as the request is started, not when its data arrives.
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });
        loadPage(page);

    }

    @Override
    protected void releaseView() {
        super.releaseView();
        // Drops pending what=1 messages so uiHandler does not touch the views after they are
        // released.
        uiHandler.removeMessages(1);
    }

    public void loadPage(final int page) {
        RequestParams reqparam = TrStatic.createRequest(TrStatic.apiUrl + "/getFolderList");
        // category + "" turns a missing category into the text "null" instead of throwing.
        reqparam.addQueryStringParameter("category", category + "");
        reqparam.addQueryStringParameter("page", page + "");
        reqparam.addQueryStringParameter("queryUuid", TrStatic.getUuid());
        reqparam.addQueryStringParameter("fun", args.getInt("fun") + "");
        TrStatic.requestGet(reqparam, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String data, int filetype) {
                // Responses are handled for page 1 or when filetype is not 1. A filetype 1
                // response for a later page is dropped.
                if (page <= 1 || filetype != 1) {

                    CommenCallBackBean<SuperBean> callbacks = JsonParser.parseList(data, SuperBean.class);
                    List<SuperBean> alldata = callbacks.getDataList();
                    // 不足一页说明没有更多数据
                    if (alldata.size() < 20) {
                        noMoreData = true;
                    }
                    if (page == 1) {
                        // For page 1 with filetype 2, content equal to the current sheets skips
                        // the refresh. Otherwise sheets is replaced and the adapter refreshed with
                        // it.
                        if (filetype == 2 && TrStatic.jsonEquals(sheets, alldata))
                            Logger.log("数据相同哦");
                        else {
                            Logger.log("数据不同哦");
                            sheets.clear();
                            sheets.addAll(alldata);
                            adapter.refresh(sheets);
                        }

                    } else {
                        // Later pages add to sheets and hand only the new items to appendData.
                        sheets.addAll(alldata);
                        adapter.appendData(alldata);
                    }
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The parameter shadows the field, hence the qualified name. The rollback happens
                // only if the counter still equals this request's page, so a newer load-more is
                // not undone. For example, a failed page 3 with the counter at 3 sets it to 2, and
                // the next load-more asks for 3 again.
                if (page > 1 && SongSheetFragment.this.page == page) {
                    SongSheetFragment.this.page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    // 显示空数据提示并隐藏进度条
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // msg.what is not checked, so any message delivered shows the empty text and hides the
        // progress bar.
        @Override
        public void handleMessage(Message msg) {
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

}
