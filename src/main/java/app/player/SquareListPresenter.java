/*
 * Loads, pages and edits the square feed shown in a RecyclerView inside a refresh layout. start()
 * creates the loading popup, builds the recycler and adapter, then calls loadSquares;
 * pull-to-refresh and load-more adjust page, lastCreateTime, retryCount and endReached before
 * calling loadSquares again. The squares list is shared with SquareAdapter, and every change to it
 * here is followed by replaceData or addData. The listener classes reach this presenter through
 * the adapter to delete posts, send likes and run admin actions.
 */
package app.player;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.ZhihuCommentPopup;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.impl.LoadingPopupView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import log.Logger;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SquareListPresenter extends BaseView {

    public List<SquareBean> squares = new ArrayList<>();
    public BaseRecyclerAdapter<SquareBean> adapter;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public LoadingPopupView loadingPopup;
    /**
     * Cursor sent as lastCreateTime with each list request; start() and onRefresh replace the
     * initial value with the current time, and load-more uses the createTime of the last loaded
     * post.
     */
    public long lastCreateTime = 1642990058354L;
    /**
     * Page number for the next request; 1 means the first page, which shows the loading popup and
     * replaces the list instead of extending it.
     */
    public int page=1;
    public RequestParams requestParams;
    public BaseFragment host2;
    /**
     * Set once the server answers with typeCode -1; load-more then ends immediately until a
     * refresh clears it.
     */
    public boolean endReached =false;
    /**
     * Optional toast for an empty first page; when empty, a fixed default message is used.
     */
    public String emptyHint = null;
    /**
     * Sent as fun by deleteSquare and passed into the detail screen by ItemOpenListener; setFun
     * changes it.
     */
    public int fun = 2;

    public SquareListPresenter(Activity activity, BaseFragment fragment,RecyclerView recyclerView, RefreshLayout refreshLayout) {
        super(activity);
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.host2 = fragment;
    }

    /**
     * Special users go to delSquareBySuperAdmin, others to delSquare, both with the post's mId and
     * fun. Only after success is the bean removed from squares by equals and the adapter refilled.
     */
    public void deleteSquare(SquareBean squareBean) {
        String squareId =squareBean.getmId();
        RequestParams requestParams = TrStatic.createRequest(TrStatic.apiUrl + "/delSquare");
        if (TrStatic.isSpecialUser()) { //超级管理员权限；
            requestParams = TrStatic.createRequest(TrStatic.apiUrl + "/delSquareBySuperAdmin");
        }
        requestParams.addQueryStringParameter("mId", "" + squareId);
        requestParams.addQueryStringParameter("fun", "" + fun);

        TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String t, int pageSize) {
                TrStatic.showToast("删除成功");
                squares.remove(squareBean);
                adapter.replaceData(squares);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Requires start() to have run, since loadingPopup, adapter and refreshLayout are used
     * unguarded; host2 builds the default squareList request only when setRequestParams was not
     * called.
     */
    public void loadSquares() {
        if (requestParams == null) {
            requestParams = host2.newRequest(TrStatic.apiUrl + "/squareList");
        }

        // Removing before adding keeps one value per key, because the same RequestParams object is
        // reused across calls.
        requestParams.removeParameter("lastCreateTime");
        requestParams.removeParameter("page");
        requestParams.addQueryStringParameter("lastCreateTime", "" + this.lastCreateTime);
        requestParams.addQueryStringParameter("page", "" + this.page);
        if (this.page == 1) {
            this.loadingPopup.show();
        }


        // The page is captured now, so a response is judged by the page it was requested for even
        // if page changes meanwhile.
        int pageSize = this.page;
        TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String t, int dif) {
                ResultBean<SquareBean> bean = JsonUtil.parseList(t, SquareBean.class);
                List<SquareBean> beans = bean.getDataList();
                // On later pages a response with dif 1 is dropped without touching the list or the
                // refresh state.
                if (pageSize > 1 && dif == 1) {
                    return;
                }
                if (pageSize == 1) {
                    loadingPopup.dismiss();
                }

                // typeCode -1 ends paging. On the first page the list is emptied, spinners stop
                // and, when dif is 2 with no rows, the empty hint toast appears; on any page
                // load-more is then marked as having no more data.
                if (bean.getTypeCode() == -1) { //没有数据了；
                    if (pageSize == 1) {
                        squares.clear();
                        adapter.replaceData(squares);
                        loadingPopup.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (dif == 2 && beans.size() == 0) {
                            if (StringUtil.isNotEmpty(emptyHint)) {
                                TrStatic.showToast(emptyHint);
                            } else {
                                TrStatic.showToast("还没有任何动态");
                            }

                        }
                    }


                    endReached = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();

                    return;
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                // A dif 2 response with fewer than 10 rows triggers a follow-up request after 200
                // ms for the next page, using the response's createTime as cursor. retryCount
                // limits the chain: counts 1 to 5 each load again and the sixth attempt returns,
                // so one refresh or load-more gives at most five extra requests. The current
                // response is still applied below.
                if (dif == 2 && beans.size() < 10&&bean.getTypeCode()!=-1) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            if (retryCount > 5) return; //最多尝试5次；
                            page++;
                            lastCreateTime = bean.getCreateTime();
                            loadSquares();
                        }
                    }, 200);
                }
                // More than 10 rows stops the popup and both spinners early; the branches below
                // stop them again anyway.
                if (beans.size() > 10) { //如果10条数据已经多了；
                    loadingPopup.dismiss();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                // On page 1 with dif 2, a result equal to the current list by TrStatic.jsonEquals
                // leaves squares as it is and only refreshes the adapter; otherwise, and for every
                // other dif, the list is replaced by the new rows. Later pages append.
                if (pageSize == 1) { //第一页，直接填充
                    if (dif == 2) {
                        if (beans.size() == 0) {
                            if (StringUtil.isNotEmpty(emptyHint)) {
                                TrStatic.showToast(emptyHint);
                            } else {
                                TrStatic.showToast("还没有任何动态");
                            }
                        }
                        if ((dif == 2 && TrStatic.jsonEquals(squares, beans))) {
                            Logger.log("数据相同哦");
                            adapter.replaceData(squares);
                            loadingPopup.dismiss();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            Logger.log("数据不同哦");
                            squares.clear();
                            squares.addAll(beans);
                            adapter.replaceData(squares);
                            loadingPopup.dismiss();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        Logger.log("数据不同哦");
                        squares.clear();
                        squares.addAll(beans);
                        adapter.replaceData(squares);
                        loadingPopup.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                } else {
                    squares.addAll(beans);
                    adapter.addData(beans);
                    loadingPopup.dismiss();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            // Failures and cancellations only stop the popup and spinners; page, cursor and list
            // stay as they were.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingPopup.dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingPopup.dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Entry point; must run before any load, since it creates the loading popup that loadSquares
     * shows on page 1 and the adapter it fills.
     */
    public void start() {
        this.loadingPopup = TrStatic.createLoading(activity);
        initRecycler();
        lastCreateTime = System.currentTimeMillis();
        loadSquares();
    }

    /**
     * The outer list is a single-column vertical staggered grid whose pool keeps up to 100
     * item_square views; a separate pool for photo cells goes to SquareAdapter and is shared by
     * every row's nested grid.
     */
    public void initRecycler() {

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemViewCacheSize(100);

        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(R.layout.item_square, 100);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setItemViewCacheSize(100);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        RecyclerView.RecycledViewPool pool1 = new RecyclerView.RecycledViewPool();
        pool1.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);

        adapter = new SquareAdapter(this, squares, pool1);
        recyclerView.setAdapter((SquareAdapter) adapter);
        // Paging is driven by the refresh layout's load-more instead of the adapter's own
        // load-more.
        adapter.setLoadMoreEnabled(false); //禁用分页加载；


        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more resets retryCount, stops at once if endReached, otherwise advances
                // page and takes the last post's createTime as cursor, or the current time when
                // the list is empty, before loading.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount = 0;
                        if (endReached) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page++;
                        if (squares != null && squares.size() > 0) {
                            SquareBean squareBean = squares.get(squares.size() - 1);
                            lastCreateTime = squareBean.getCreateTime();
                        } else {
                            lastCreateTime = System.currentTimeMillis();
                        }

                        loadSquares();
                    }
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh starts over: current time as cursor, page 1, retries and the end flag
                // cleared, and the no-more-data footer reset. finishRefresh(false) is called right
                // after loadSquares starts, without waiting for the response.
                lastCreateTime = System.currentTimeMillis();
                page = 1;
                retryCount = 0;
                endReached = false;
                refreshLayout.setNoMoreData(false);
                loadSquares();
                refreshLayout.finishRefresh(false);
            }
        });
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * Used by LikeClickListener with i = 0 and UnlikeClickListener with i = 1, sent as setlike.
     * fun is fixed at 2 here rather than this.fun, and discussType is 1001; the response is not
     * read, since the callers already updated the screen.
     */
    public void postLike(String squareId, int i) {
        RequestParams requestParams = TrStatic.createRequest(TrStatic.apiUrl + "/squarePostLike");
        requestParams.addQueryStringParameter("mId", "" + squareId);
        requestParams.addQueryStringParameter("fun", "" + 2);
        requestParams.addQueryStringParameter("setlike", "" + i);
        requestParams.addQueryStringParameter("discussType", "1001");

        TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String t, int pageSize) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Called from SquareAdapter.convert for special users only. changeUser fetches a list from
     * randomAvatar and, when the callback's second value is 2, shows it in a ZhihuCommentPopup;
     * choosing an entry posts changeAvatar with the author's uuid, the app id and the entry's id.
     */
    public void bindAdminActions(RecyclerViewHolder holder, SquareBean squareBean) {
        holder.findView(R.id.changeUser).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TrStatic.showToastMessage("点击了");
               TrStatic.requestGet(TrStatic.createRequest(TrStatic.apiUrl + "/randomAvatar"), new TrStatic.HttpCallback() {
                    @Override
                    public void onSuccess(String t, int pageSize) {
                        if (pageSize==2){
                            ResultBean<SuperBean> resultBean = JsonUtil.parseList(t,SuperBean.class);
                            List<SuperBean> list = resultBean.getDataList();
                            ZhihuCommentPopup popup = new ZhihuCommentPopup(context);
                            popup.setCommonListener(new ZhihuCommentPopup.CommonListener(){
                                @Override
                                public void onItemClick(SuperBean superBean, int position) {
                                    superBean.getName();

                                    RequestParams requestParams = TrStatic.createRequest(TrStatic.apiUrl + "/changeAvatar");
                                    requestParams.addQueryStringParameter("queryUuid", squareBean.getUid());
                                    requestParams.addQueryStringParameter("queryApp",TrStatic.appId);
                                    requestParams.addQueryStringParameter("tdId",""+superBean.getId());

                                    TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
                                        @Override
                                        public void onSuccess(String t, int pageSize) {
                                            TrStatic.showToastMessage("更换成功");
                                            ResultBean<UserInfo> resultBean = JsonUtil.parseObject(t,UserInfo.class);
                                            UserInfo userInfo= resultBean.getData();
                                            // Every post whose author uuid matches the returned
                                            // user gets the new avatar and nickname, and the
                                            // adapter is refilled after each match, e.g. three
                                            // posts by that author cause three replaceData calls.
                                            for (int i=0;i<squares.size();i++){
                                                if (squares.get(i).getUid().equals(userInfo.getUuid()))
                                                {
                                                    squares.get(i).setAvatar(userInfo.getAvatar());
                                                    squares.get(i).setNickname(userInfo.getNickname());
                                                    adapter.replaceData(squares) ;
                                                }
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

                                        }
                                    });
                                }
                            });
                            popup.setSuperBeanList(list);
                            popup.setTitle("请选择要更换的头像");

                            new XPopup.Builder(context).asCustom(popup).show();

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

                    }
                });
            }
        });
        // The admin delete button gets its own listener, which asks special users for confirmation
        // before calling deleteSquare.
        holder.findView(R.id.delSquare).setOnClickListener(new DeleteClickListener(this,squareBean));

    }




    /**
     * Counts follow-up loads started by loadSquares; reset to 0 by refresh and load-more.
     */
    public int retryCount = 0;

}
