/*
 * Lists search results for the query and two category values from the fragment arguments in a
 * single column, loading pages from the searchContent endpoint. initView wires the adapter and the
 * load-more listener, then calls loadPage(1). loadPage replaces the rows on page 1, appends later
 * pages, marks the end on a short page and steps page back on failure. Tapping a row opens its
 * detail through ActionRouter. The join button, after a login check, opens a confirm dialog that
 * chains through JoinConfirmCallback to joinVillage, whose reply goes to JoinResponseCallback.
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

import com.allen.library.SuperTextView;
import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;
import com.lxj.xpopup.interfaces.OnCancelListener;
import log.Logger;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class SearchBookFragment extends BaseFragment {

    private BaseRecyclerAdapter<SuperBean> adapter;
    /**
     * Rows on screen. Page 1 replaces it, later pages append to it, and a status-2 page 1 is
     * compared against it.
     */
    List<SuperBean> dataList = new ArrayList<>();
    /**
     * Last page requested, starting at 1. Load-more increments it first, and a failed later page
     * steps it back.
     */
    private int page = 1;
    public RefreshLayout refreshLayout;
    private String searchContent;
    private String cType;
    private String cSecondType;
    private TextView hintView;
    private ProgressBar progressBar;
    /**
     * Set once any page has fewer than 20 items and never cleared in this class. After that, each
     * load-more first marks the footer as having no more data.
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
        // getArguments() must be non-null. These values become fixed path segments of every page
        // request.
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        setContentLayout(R.layout.fragment_search_book);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new BaseRecyclerAdapter<SuperBean>(dataList) {
            @Override
            protected int getLayoutId(SuperBean item) {
                return R.layout.item_detail_action;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final SuperBean bean, int position, int itemType) {
                holder.setImage(R.id.title_img, bean.getCoverImg(), context);
                holder.setText(R.id.item_title, bean.getName());
                holder.setText(R.id.intro, bean.getAddress());

                SuperTextView guanzhu = (SuperTextView) holder.getView(R.id.guanzhu);
                // The follow control is hidden on every bind, so recycled rows never show it.
                guanzhu.setVisibility(View.GONE);
                // Runs on each bind: when checkVillage(false) returns true the join button is
                // hidden, otherwise it is shown. Both branches set visibility because holders are
                // recycled.
                if (TrStatic.checkVillage(false)) {
                    holder.getView(R.id.in_cun).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.in_cun).setVisibility(View.VISIBLE);
                }
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The screen opened by route 2012 receives the bean's mId as queryCunMId
                        // and its name as title.
                        bundle.putString("queryCunMId", bean.getmId());
                        bundle.putString("title", bean.getName());
                        ActionRouter.open(2012, bundle);
                    }
                });
                holder.getView(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // checkLogin(true) gates the dialog; when it returns false, this handler
                        // does nothing more.
                        if (TrStatic.checkLogin(true)) {
                            showJoinDialog(bean);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = findView(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A delay of 0 runs the page step on the layout's next message-queue pass, outside
                // the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //结束上拉刷新...
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Example: after page 1, a pull-up makes page 2 and requests it; if that
                        // fails, onError returns page to 1.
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
        // Drops pending what=1 messages once the view is gone.
        uiHandler.removeMessages(1);
    }

    /**
     * Confirm goes to JoinConfirmCallback, which joins after 200 ms. Cancel only posts an empty
     * task. The trailing false keeps the dialog's cancel button visible.
     */
    public void showJoinDialog(final SuperBean bean) {
        new XPopup.Builder(context)
                .asConfirm("入村提醒", "是否要加入" + bean.getName(), "暂不加入", "确定加入", new JoinConfirmCallback(this, bean), new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 200);
                    }
                }, false).show();
    }

    public void loadPage(final int pageNum) {
        if (pageNum == 1)
            progressDialog.show();
        // The path is apiUrl/searchContent/{cType}/{cSecondType}/{query}, with the query
        // percent-encoded so spaces or slashes cannot split it; the page number goes in the query
        // string.
        RequestParams request = TrStatic.createRequest(TrStatic.apiUrl + "/searchContent/" + cType + "/" + cSecondType + "/" + Uri.encode(searchContent));
        request.addQueryStringParameter("page", pageNum + "");
        TrStatic.requestGet(request, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                // Page 1 is applied whatever the status; later pages are applied only when status
                // is not 1.
                if (pageNum <= 1 || status != 1) {
                    Collection data = JsonParser.parse(result, SuperBean.class).getDataList();
                    // Fewer than 20 items counts as the last page: 20 leaves more to load, while 5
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
                        // With status 2, a first page equal in JSON to the current rows is
                        // skipped, so the list is not reset needlessly.
                        if (status == 2 && TrStatic.jsonEquals(dataList, data)) {
                            Logger.info("数据相同哦");
                        } else {
                            Logger.info("数据不同哦");
                            dataList.clear();
                            dataList.addAll(data);
                            adapter.setData(dataList);
                        }
                    } else {
                        // Later pages update both dataList and the adapter, so dataList holds
                        // every row for the page-1 comparison.
                        dataList.addAll(data);
                        adapter.addData(data);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps back only if no newer page was requested meanwhile: a failed page 3 while
                // page is 3 gives 2, but if page is already 4 it stays at 4.
                if (pageNum > 1 && page == pageNum) {
                    page = pageNum - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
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

    /**
     * Shows the progress dialog, which JoinResponseCallback dismisses, and sends the join request
     * with the bean's id as cunId and relationType 1.
     */
    public void joinVillage(final SuperBean bean) {
        progressDialog.show();
        RequestParams request = TrStatic.createRequest("/inCun");
        request.addQueryStringParameter("cunId", bean.getId() + "");
        request.addQueryStringParameter("relationType", "1");
        TrStatic.requestGet(request, new JoinResponseCallback(this, bean));
    }
}
