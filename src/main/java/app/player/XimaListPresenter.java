/*
 * Shows a paged list of audio items in a RecyclerView with pull-to-refresh and load-more. Items
 * come from a server request per page, or from local history rows when sortType is "hostory".
 * initViews finds the views, wires the listeners and the adapter, then starts the first loadData.
 * Results pass through onDataLoaded or loadHistory, which replace the list on page 1 and append on
 * later pages. page, noMoreData and lastRefreshTime are shared across these paths. selectItem
 * marks one item selected, caches the list and asks the host to play it.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.CountFormatter;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TextNormalizer;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.TextEditTextView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

public abstract class XimaListPresenter extends BaseView {

    public BaseRecyclerAdapter<XimaMp3> adapter;
    /**
     * Passed to the adapter when initViews creates it; a page-1 load clears and refills it, and
     * later pages append to it.
     */
    public List<XimaMp3> items =new ArrayList<>();
    public WrapRecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    public LoadingPopupView loadingPopup;

    /**
     * 1-based page number: page 1 replaces the list and any higher page appends to it.
     */
    int page=1;//页码
    /**
     * Set when a load returns less than a full page (20 from the server, 100 from history); only
     * onRefresh resets it.
     */
    private boolean noMoreData =false;//是否便利完成
    /**
     * Upper bound on history updated_at; onRefresh moves it to the current time so newer history
     * rows are included.
     */
    long lastRefreshTime = 1642990058354L;//刷新时间


    /**
     * The value "hostory" routes loadData to local history; any other value requests the server.
     */
    public String sortType = "all";//列表类型
    public String categoryName = "";//分类名称
    String albumId;//详情页id
    /**
     * Sent as the "fun" query parameter; a value of 3 disables load-more in initViews.
     */
    int function=0;
    public String sourceTag = "";


    public LinearLayout headerLayout;
    public LinearLayout footerLayout;

    public TextEditTextView commentInput;

    public XimaListPresenter(BaseMusicService context, Activity activity, String albumId, int function, String sort, String tag) {
        super(activity);
        this.albumId = albumId;
        this.function = function;
        this.sortType = sort;
        this.sourceTag = tag;
        // The popup is built here so loadData can show it on the first page.
        loadingPopup = TrStatic.createLoading(activity);
    }


    /**
     * Receives progress events from onDataLoaded: type 2005 after every parsed page, then 2004
     * when page 1 is empty. The same bean object carries both.
     */
    protected abstract void notifyCallBack(CommenCallBackBean obj);



    public void onDataLoaded(String text) {
        List<XimaMp3> list = JsonParser.parse(text, XimaMp3.class).getDataList();

        // For example, 12 results mark the last page and switch the footer to no-more; 20 results
        // leave paging open.
        if (list.size() < 20) {
            noMoreData = true;
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else {
            refreshLayout.setEnableRefresh(true);
        }

        for (int index = 0; index < list.size(); index++) {

            XimaMp3 net = list.get(index);

            try {
                // Flags items that already have a DownFile with the same id. A database error is
                // only logged and leaves the flag unset.
                DownFile down = AppConfig.db.findById(DownFile.class,  net.getmId());
                if (down != null) {
                    net.setHasDown(true);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        CommenCallBackBean ds=new CommenCallBackBean();
        ds.setCallBackType(2005);
        notifyCallBack(ds);
        // Page 1 replaces both items and the adapter data; later pages append the new rows to
        // both.
        if(page==1){

            if(list.size()==0){
                ds.setCallBackType(2004);
                notifyCallBack(ds);
            }

            //清空列表
            items.clear();
            items.addAll(list);
            adapter.replaceData(items);
        }else {
            items.addAll(list);
            adapter.addData( list);
        }

    }



    /**
     * 尝试取消其他item的选中状态
     */
    public void selectItem(int position){
        // Ignores positions past the end; with 5 items, position 5 returns at once.
        if(items.size()<(position + 1)){
            return;
        }

        // The copy holds the same item objects, so clearing a flag here also clears it in items.
        ArrayList<XimaMp3> netList=new ArrayList<>(items);

        int   selectPosi=-1;
        // Clears every selected item other than position; selectPosi ends as the last selected
        // index found, or -1.
        for (int i = 0; i < netList.size(); i++) {
            if (netList.get(i).isSelected()) {
                if(position!=i){
                    netList.get(i).setSelected(false);
                    adapter.updateItem(netList,i);
                }
                selectPosi=i;
            }
        }

        // Reselecting the already selected row does nothing. Otherwise the row is marked, the list
        // and position are cached, and the host plays the album from this page and position.
        // Example: with item 2 selected, tapping 4 clears 2 and plays 4, and tapping 4 again does
        // nothing.
        if(selectPosi!=position){

            items.get(position).setSelected(true);

            TrStatic.cacheXimaList(items);
            TrStatic.cacheInt(position);
            host.playAlbum(albumId,page,"ximaMp3", "", sourceTag,position);
            adapter.updateItem(items,position);
        }
    }


    /*
    刷新数据
     */

    public void loadData(){
        // Only the first page shows the blocking popup; later pages load without it.
        if(page==1) {
            loadingPopup.show();
        }
        if ("hostory".equals(sortType)) {
            loadHistory();//加载历史
        } else {
            requestList();
        }
    }


    /*
    加载历史
     */
    public void loadHistory() {
        List<History> historyList = new ArrayList<>();
        List<XimaMp3> netList = new ArrayList<>();

        try {
            // Takes up to 100 rows belonging to this uuid or to uuid -1, with fixed type filters,
            // updated before lastRefreshTime, newest first.
            String sql = "select * from history where (uuid = '" + TrStatic.getUuid() + "' or uuid = -1)  "
                    + " and hType = 4 and yuliu2 = 4 and yuliu1 = 'normal'  and  "
                    + " updated_at < " + lastRefreshTime + " order by updated_at DESC limit 100";
            Cursor cursor = AppConfig.db.execQuery(sql);
            List<History> temList = new History().getList(cursor);
            historyList.addAll(temList);

            for (int index = 0; index < historyList.size(); index++) {
                History history = historyList.get(index);
                // Each history row becomes an item: playtimes is fixed at 1 and createdAt is the
                // numeric update time as text.
                XimaMp3 bean = new XimaMp3();
                bean.setPlayUrl64(history.getUrl());
                bean.setTitle(history.getTitle());
                bean.setCoverMiddle(history.getCoverImg());
                bean.setCoverLarge(history.getCoverImg());
                bean.setPlaytimes(1);
                bean.setCreatedAt("" + history.getUpdated_at());
                bean.setSelected(false);

                // A non-numeric category or duration leaves the default values. Both parses share
                // one try, so a bad category also skips the duration.
                try {
                    bean.setMp3Type(Integer.parseInt(history.getCateGory()));
                    bean.setDuration(Integer.parseInt(history.getDuration()));
                } catch (Exception e) {
                }

                bean.setmId(history.getmId());
                bean.setFromWhere(history.fromWhere);
                netList.add(bean);
            }

            // Fewer than 100 rows means history is exhausted; unlike onDataLoaded, the footer is
            // not switched to its no-more state here.
            if (historyList.size() < 100) {
                noMoreData = true;
            }

            if(page==1){
                //清空列表
                items.clear();
                items.addAll(netList);
                adapter.replaceData(netList);
                refreshLayout.finishLoadMore();
            }else {
                items.addAll(netList);
                adapter.addData(netList);
                refreshLayout.finishLoadMore();
            }

            // Indicators and the popup close immediately, since this path runs without a network
            // callback.
            refreshLayout.finishRefresh();
            loadingPopup.dismiss();

        } catch (DbException e) {
            // On a database error only the popup is closed; the refresh indicators are left as
            // they are.
            e.printStackTrace();
            loadingPopup.dismiss();
            return;
        }
    }

    /*
    请求数据
     */
    public void requestList(){

        // The GET request carries album id, page, function and category name, on a base request
        // from TrStatic chosen by sourceTag.
        RequestParams params = TrStatic.createRequest(sourceTag);
        params.addQueryStringParameter("albumId", albumId);
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("fun",""+function);
        params.addQueryStringParameter("cateGoryName",""+categoryName);

        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String ret,int from) {
                // Results with from equal to 1 are applied only on page 1; results with any other
                // from value are applied on every page.
                if(from==1){
                    if(page==1) {
                        onDataLoaded(ret);
                    }
                }else {
                    onDataLoaded(ret);
                }
            }

            @Override
            public void onFinished() {
                loadingPopup.dismiss();
                // The popup closes at once, while the refresh and load-more indicators close one
                // second later on the x.task() handler.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                };
                x.task().postDelayed(runnable, 1000);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps page back after a failed load-more, so the next attempt requests the same
                // page again; e.g. a failed page 3 becomes 2, and the next load-more asks for 3.
                // Page 1 stays at 1.
                if (page > 1) {
                    page = page - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });

    }

    public void initViews(){

        // Views given through the setters take priority; otherwise the list-specific ids are tried
        // first, then the generic ones.
        if(recyclerView==null) {
            recyclerView = findView(R.id.musiclist_recyclerview);
            if (recyclerView == null) {
                recyclerView = findView(R.id.recyclerView);
            }
        }

        if(refreshLayout==null) {
            refreshLayout = findView(R.id.musiclist_refreshlayout);
            if (refreshLayout == null) {
                refreshLayout = findView(R.id.refreshLayout);
            }
        }



        // Function 3 turns off load-more, leaving pull-to-refresh as the only trigger.
        if(function==3){
            refreshLayout.setEnableLoadMore(false);
        }

        if(refreshLayout!=null) {
            //刷新加载监听
            refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

                @Override
                public void onLoadMore(final RefreshLayout refreshlayout) {
                    // Posting defers the work to a later UI message instead of running it inside
                    // the listener call.
                    refreshlayout.getLayout().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // When the list is exhausted only the no-more state is shown;
                            // otherwise page advances, and a load starts only if items already has
                            // rows.
                            if(noMoreData){
                                refreshlayout.finishLoadMoreWithNoMoreData();
                            }else {
                                page = page + 1;
                                if(items.size()>0){
                                    loadData();
                                }
                            }
                        }
                    }, 0);
                }
                @Override
                public void onRefresh(final RefreshLayout refreshlayout) {
                    // Refresh restarts from page 1, clears the no-more state and moves
                    // lastRefreshTime to now, so the history query sees the newest rows.
                    page = 1;
                    noMoreData = false;
                    refreshlayout.setNoMoreData(false);
                    lastRefreshTime = System.currentTimeMillis();
                    loadData();
                    // Ends the pull animation right away with success false; the load callbacks
                    // finish it again later.
                    refreshlayout.finishRefresh(false);
                }
            });
        }

        //评论
        View v = LayoutInflater.from(context).inflate(R.layout.comment_item_footer, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (footerLayout != null) {
            footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focuses commentInput and toggles the soft keyboard; commentInput must be set
                    // whenever headerLayout is.
                    commentInput.setFocusable(true);
                    commentInput.setFocusableInTouchMode(true);
                    commentInput.requestFocus();
                    //自动弹出键盘事件
                    InputMethodManager m = (InputMethodManager) commentInput.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }

        if(recyclerView!=null) {

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // A one-column vertical staggered grid shows the items as a plain vertical list.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

            // Reuses an adapter assigned before initViews; otherwise builds one over items.
            if(adapter!=null){
                recyclerView.setAdapter( adapter);
            }else  {
                recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<XimaMp3>(items) {
                    @Override
                    protected int getLayoutId(XimaMp3 item) {
                        return R.layout.listitem_mp3_xima_detail;
                    }

                    @Override
                    protected void convert(RecyclerViewHolder holder, XimaMp3 item, final int position, int viewType) {
                        holder.setText(R.id.item_title, item.title);
                        // A zero duration hides the clock icon and blanks the time text.
                        if(item.getDuration()==0){
                            holder.getView(R.id.img_litte_time).setVisibility(View.GONE);
                            holder.setText(R.id.little_time, "");
                        }else {
                            holder.getView(R.id.img_litte_time).setVisibility(View.VISIBLE);
                            String duration = TextNormalizer.formatTime(item.getDuration());
                            holder.setText(R.id.little_time, duration);
                        }

                        // A formatted play count of "0" is shown as "--".
                        if("0".equals(CountFormatter.format(item.getPlaytimes()))){
                            holder.setText(R.id.playtimes,"--");
                        }else {
                            holder.setText(R.id.playtimes,CountFormatter.format(item.getPlaytimes()));
                        }

                        holder.setText(R.id.index, position + "");
                        //选中项显示播放动画
                        if (item.isSelected()) {
                            // The selected row shows the playing animation instead of its number,
                            // with a highlighted title. Other rows show a 1-based number, e.g.
                            // position 0 shows "1".
                            holder.loadImage(R.id.playing, R.drawable.playing, context).setVisibility(View.VISIBLE);
                            holder.setText(R.id.index, (position + 1) + "").setVisibility(View.GONE);
                            holder.setText(R.id.item_title, item.title).setTextColor(context.getResources().getColor(R.color.ximalaya));
                        } else {
                            holder.loadImage(R.id.playing, R.drawable.playing, context).setVisibility(View.GONE);
                            holder.setText(R.id.index, (position + 1) + "").setVisibility(View.VISIBLE);
                            holder.setText(R.id.item_title, item.title).setTextColor(context.getResources().getColor(R.color.black));
                        }

                        try {
                            // Keeps the first two dash-separated parts of the formatted date; any
                            // exception, such as fewer than two parts, shows "--:--".
                            String date = TextNormalizer.formatDate(item.getCreatedAt());
                            holder.setText(R.id.date, date.split("-")[0] + "-" + date.split("-")[1]);
                        } catch (Exception e) {
                            holder.setText(R.id.date, "--:--");
                        }


                        // A row tap selects the item, which starts playback only if it was not
                        // already selected, then opens the player screen. position is the value
                        // captured when the row was bound.
                        TrStatic.bindReadClick(holder.getView(R.id.parent), item.getName(),new TrStatic.ClickCallback() {
                            @Override
                            public void onClick(View v) {
                                selectItem(position);
                                ActionRouter.openPlayer();
                            }
                        });
                    }
                });
            }

        }
        // The first load runs last, after refreshLayout and the adapter exist, because loadData
        // and its callbacks use both.
        loadData();

    }


    /**
     * Takes effect only if called before initViews, which skips its lookup when the field is
     * already set.
     */
    public void setRecyclerView(WrapRecyclerView recyclerView) {
        this.recyclerView = recyclerView;

    }

    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;

    }

}
