/*
 * Shows an album picker with two lists of albums from the same /getAlbumLists endpoint and a list
 * of SquareBean history rows, all inside a SmartRefreshLayout. onCreate builds the three
 * RecyclerViews and their adapters before it requests any albums, because the HTTP callbacks push
 * results into categoryAdapter and joinAdapter and need them to exist. Choosing an album in the
 * main list publishes it under event code 10011 and closes the screen. Choosing one in the recent
 * list publishes code 10008, which handleEvent also treats as a signal to close. Pull-to-refresh
 * reloads only the main list, while load-more reloads both.
 */
package com.example.threelibrary.photo.addPhoto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class SearchAlbumActivity extends BaseActivity {

    /**
     * Closes the screen on code 10008, the same code the recent-album list posts on click. Every
     * event, including 10008, is still passed on to BaseActivity afterwards.
     */
    @Override
    public void handleEvent(EventMessage eventMessage) {
        if (eventMessage.getCode() == 10008) {
            finish();
        }
        super.handleEvent(eventMessage);
    }

    private List<AlbumBean> categories = new ArrayList<>();
    /**
     * Both adapters are created in initCategoryList and initJoinList, and the load callbacks call
     * refresh on them, so those init methods must run before any load.
     */
    private BaseRecyclerAdapter<AlbumBean> categoryAdapter;
    private BaseRecyclerAdapter<AlbumBean> joinAdapter;
    private WrapRecyclerView categoryView;


    private WrapRecyclerView joinView;

    private WrapRecyclerView historyView;
    /**
     * These backing lists are handed to the adapters by reference. The load callbacks clear and
     * refill them in place and then pass them to refresh.
     */
    List<AlbumBean> categoryData = new ArrayList<>();
    List<AlbumBean> joinData = new ArrayList<>();
    List<SquareBean> historyData = new ArrayList<>();

    SmartRefreshLayout refreshLayout;

    private boolean noMoreData = false;

    private int page = 1;

    // 最近的相册，有数据时显示 recentLayout
    public void loadRecentAlbums() {

        // Uses the same endpoint and parameter builder as loadAlbums. Within this class it is
        // called only from onLoadMore, so the recent section's rows and visibility change only on
        // load-more.
        String url = TrStatic.apiUrl + "/getAlbumLists";
        RequestParams params = buildRequestParams(url);

        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int code) {
                ResultBean<AlbumBean> circleBeanResultBean = JsonParser.parse(result, AlbumBean.class);
                List<AlbumBean> tpcs = circleBeanResultBean.getDataList();

                // Clearing first makes each response replace the list. For example, 3 albums shown
                // and 2 returned leaves 2, not 5.
                joinData.clear();
                joinData.addAll(tpcs);
                joinAdapter.refresh(joinData);

                // An empty result uses GONE rather than INVISIBLE, so the recent section takes no
                // layout space.
                if (tpcs.size() > 0) {
                    final LinearLayout layout = findViewById(R.id.recentLayout);
                    layout.setVisibility(View.VISIBLE);

                } else {
                    final LinearLayout layout = findViewById(R.id.recentLayout);
                    layout.setVisibility(View.GONE);

                }

            }

            // Cancellation, errors and finish are ignored, so after a failed request both the list
            // and the section's visibility keep their previous state.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * This is the refresh entry point. It delegates only to loadAlbums, so the recent list is left
     * untouched.
     */
    public void reloadAlbums() {
        loadAlbums();
    }

    public void loadAlbums() {

        String url = TrStatic.apiUrl + "/getAlbumLists";
        RequestParams params = buildRequestParams(url);

        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int code) {
                ResultBean<AlbumBean> circleBeanResultBean = JsonParser.parse(result, AlbumBean.class);
                List<AlbumBean> tpcs = circleBeanResultBean.getDataList();

                // The response replaces the main list. onError and onCancelled below do nothing,
                // so a failed request keeps the previous rows.
                categoryData.clear();
                categoryData.addAll(tpcs);
                categoryAdapter.refresh(categoryData);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void initCategoryList() {

        // A one-span vertical StaggeredGridLayoutManager lays the rows out as a single column.
        categoryView = findViewById(R.id.categoryRecyclerView);
        categoryView.setItemAnimator(new DefaultItemAnimator());
        categoryView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        // The adapter binds categoryData by reference, so loadAlbums can refill that same list and
        // then call refresh.
        categoryAdapter = new BaseRecyclerAdapter<AlbumBean>(categoryData) {
            @Override
            protected int getItemLayoutId(AlbumBean entity) {
                return R.layout.item_category;
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, final AlbumBean album, int position, int viewType) {
                holder.loadImage(R.id.title_img, album.getCoverImg(), SearchAlbumActivity.this.activity);
                holder.setText(R.id.item_title, album.getName());
                holder.setText(R.id.intro, album.getName());

                SuperTextView superTextView = holder.findView(R.id.guanzhu);
                // item_category carries a view with id guanzhu, and this picker hides it on every
                // row.
                superTextView.setVisibility(View.GONE);

                holder.findView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Publishes the chosen album under code 10011 and then closes. handleEvent
                        // here takes no action for 10011, so the album only matters to other
                        // listeners of that code.
                        postEvent(10011, album);
                        finish();
                    }
                });
            }
        };

        categoryView.setAdapter(categoryAdapter);
    }

    public void initJoinList() {

        joinView = findViewById(R.id.joinRecyclerView);
        joinView.setItemAnimator(new DefaultItemAnimator());
        joinView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        // Uses the same row layout and binding as the category list, but over joinData and with a
        // different click event.
        joinAdapter = new BaseRecyclerAdapter<AlbumBean>(joinData) {
            @Override
            protected int getItemLayoutId(AlbumBean entity) {
                return R.layout.item_category;
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, final AlbumBean album, int position, int viewType) {
                holder.loadImage(R.id.title_img, album.getCoverImg(), SearchAlbumActivity.this.activity);
                holder.setText(R.id.item_title, album.getName());
                holder.setText(R.id.intro, album.getName());

                SuperTextView superTextView = holder.findView(R.id.guanzhu);
                superTextView.setVisibility(View.GONE);

                holder.findView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts code 10008 without calling finish. Because handleEvent finishes on
                        // 10008, this screen closes only if that event is delivered back to it.
                        postEvent(10008, album);

                    }
                });
            }
        };

        joinView.setAdapter(joinAdapter);
    }

    @Override
    public void onPlayerState(Context context, int playerState) {

    }

    public void initTitleBar2() {
        titleBar = findViewById(R.id.commonTitleBar);


        // The box is made non-focusable so a tap never starts editing here. The click listener at
        // the end of this method opens the separate search screen instead.
        EditText editText = titleBar.centerSearchEditText;
        if (editText != null) {
            editText.setHint("搜索");
            editText.setCursorVisible(false);
            editText.clearFocus();
            editText.setFocusable(false);
        }

        titleBar.setListener(new CommonTitleBar.TitleBarListener() {
            @Override
            public void onAction(View v, int action, String extra) {
                // Actions 1 and 2 both close the screen; any other action code is ignored.
                if (action == 1) {
                    finish();
                }

                if (action == 2) {
                    finish();
                }

            }
        });

        titleBar.setTextChangeListener(new CommonTitleBar.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text is only logged and filters no list on this screen.
                Logger.log("输入了");
                Logger.log(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleBar.setFocusListener(new CommonTitleBar.FocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        titleBar.centerSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The target is named by a class-name string rather than a class literal. If no
                // activity with that name is declared in the app, startActivity throws
                // ActivityNotFoundException.
                intent.setClassName(activity, "com.example.threelibrary.search.SearchParentBaseActivity");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_album);
        useEventBus = true;
        setupWithCover(this, false);


        if (extras != null) {
            String title = extras.getString("title");
            // Bundle.getInt returns 0 for a missing key, so an absent fun extra triggers the toast
            // below just as an explicit 0 does.
            funType = extras.getInt("fun");

            if (this.funType == 0) {
                TrStatic.showToast("接口错误，没有返回相册类型");
            }

        }

        // The adapters must exist before reloadAlbums at the end of this method, because its
        // callback calls categoryAdapter.refresh.
        initCategoryList();
        initJoinList();
        initHistoryList();


        refreshLayout = findViewById(R.id.refreshLayout);
        //配置 SmartRefreshLayout
        TrStatic.configRefresh(refreshLayout);

        //刷新监听器
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Refresh reloads only the main list; the recent list is reloaded only by
                // load-more.
                page = 1;
                reloadAlbums();
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                if (noMoreData) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

                // Each load-more reloads both lists from the same endpoint. Their results replace
                // the lists rather than extending them.
                page = page + 1;
                loadRecentAlbums();
                loadAlbums();
            }
        });

        // The initial load fills only the main list. The recent section keeps its layout-defined
        // visibility until the first load-more.
        reloadAlbums();
        initTitleBar2();
    }



    @Override
    protected void onDestroy() {
        Logger.log("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Each history row shows the entry's summary. A tap opens SuperDetailActivity with the entry's
     * id and mId and a fixed fun value of 2. historyData is bound by reference like the other
     * lists.
     */
    public void initHistoryList() {
        historyView = findViewById(R.id.historyRecyclerView);
        historyView.setItemAnimator(new DefaultItemAnimator());
        historyView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        BaseRecyclerAdapter<SquareBean> searchSpotAdapter2 = new BaseRecyclerAdapter<SquareBean>(historyData) {
            @Override
            protected int getItemLayoutId(SquareBean entity) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, final SquareBean square, int position, int viewType) {
                holder.setText(R.id.simple_title, square.getSummary());

                holder.findView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, SuperDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("id", square.getId());
                        mBundle.putString("mId", square.getmId());
                        mBundle.putInt("fun", 2);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                });
            }
        };

        historyView.setAdapter(searchSpotAdapter2);
    }
}
