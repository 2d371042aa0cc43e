/*
 * Shows the user's collected photos in a two-column grid, requesting /collectList pages filtered
 * by fun 26 and merging them in handleCollectResponse. onCreate sets the layout, turns on the
 * event bus and builds a four-column category grid over categoryBeans, then the photo grid and the
 * refresh listener, before loading page 1. The fields page and reachedEnd are shared by the
 * refresh listener, the request callbacks and the response handler, with batches under 20 ending
 * paging. Events with code 10023 remove the matching photo from collectBeans. Tapping a type-26
 * item opens a preview that only allows removing it from the collection; type 4 items are queued
 * as a single track and the player is opened.
 */
package com.example.threelibrary.collect.folder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.EventMessage;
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

public class CollectImgActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView emptyView;
    RefreshLayout refreshLayout;

    /**
     * Backing list for the grid adapter; responses, handleEvent and playCollectItem change it in
     * place before notifying the adapter.
     */
    private BaseRecyclerAdapter<CollectBean> collectAdapter;
    List<CollectBean> collectBeans = new ArrayList<>();

    private RecyclerView categoryRecyclerView;
    /**
     * Backing list for the category grid built in initCategoryList.
     */
    List<LunBoItemBean> categoryBeans = new ArrayList<>();
    
    /**
     * 1-based index of the latest requested page, moved by load-more, refresh and failed
     * later-page requests.
     */
    private int page = 1;
    /**
     * Set when a batch has fewer than 20 items; cleared only by pull-to-refresh.
     */
    private boolean reachedEnd = false;

    ArrayList<CollectBean> list = new ArrayList();
    /**
     * Any message shows the empty view and hides the progress bar.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };


    /**
     * Removes every collected item whose collectId equals the photo's mId, then redraws through
     * setData; every event, handled or not, is passed on to super.handleEvent.
     */
    @Override
    public void handleEvent(EventMessage e) {
        // 10023: a photo was removed from the collection
        if (e.getCode() == 10023) {
            Photo photo = (Photo)e.getData();
            for (int i = 0; i < collectBeans.size(); i++) {
                CollectBean collectBean =  collectBeans.get(i);
                if (collectBean.getCollectId().equals(photo.getmId())) {
                    collectBeans.remove(i);
                    // Steps back after a removal so the element that shifted into slot i is
                    // checked too. Example: ids [A, B, B, C] with photo B end as [A, C].
                    i--;
                }
            }
            collectAdapter.setData(collectBeans);
        }
        super.handleEvent(e);
    }

    /**
     * Parses x into collect items; a batch under 20 ends paging, and page 1 replaces the list
     * while later pages are appended with addData.
     */
    public void handleCollectResponse(String x, int resp) {
        ResultBean<CollectBean> result = JsonParser.parseObject(x, CollectBean.class);
        List<CollectBean> list = result.getDataList();

        if (list.size() < 20) {
            reachedEnd = true;
            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        if (page == 1) {

            // The empty toast is shown only for an empty first page with resp 2.
            if (list.size() == 0 && resp == 2) {
                TrStatic.showToast("没有收藏的图片");
            }
            collectBeans.clear();
            collectBeans.addAll(list);
            collectAdapter.setData(collectBeans);
        } else {
            collectBeans.addAll(list);
            collectAdapter.addData(list);
        }
    }


    /**
     * Moves the selection to position and, unless it was already selected there, starts that item
     * as a one-track XimaMp3 list through playAlbum, after clearing and redrawing any other
     * selected item.
     */
    public void playCollectItem(int position) {
        if(collectBeans.size()<position){
            return;
        }
        // Ends as the last selected index, or -1.
        int selected = -1;
        for (int i = 0; i < collectBeans.size(); i++) {
            if (collectBeans.get(i).isSelected()) {
                if (position != i) {
                    collectBeans.get(i).setSelected(false);
                    collectAdapter.notifyItemChanged(collectBeans, i);
                }
                selected = i;
            }
        }
        if (selected != position) {
            List<XimaMp3> mp3List = new ArrayList<>();
            CollectBean mediaInfoBean = collectBeans.get(position);
            // Without a play URL, a toast is shown and the item stays unselected, though other
            // selections were already cleared.
            if(StringUtils2.isEmpty(mediaInfoBean.getPlayUrl())){
                TrStatic.showToastMessage("收藏失效，请稍后再试");
                return;
            }
            collectBeans.get(position).setSelected(true);
            XimaMp3 musicBean = new XimaMp3();
            musicBean.setPlayUrl64(mediaInfoBean.getPlayUrl());
            musicBean.setTitle(mediaInfoBean.getTitle());
            musicBean.setDuration(0);
            musicBean.setCoverLarge(mediaInfoBean.getCoverImg());
            musicBean.setCoverMiddle(mediaInfoBean.getCoverImg());
            // Duration 0 and the fixed play count are set here, not taken from the item.
            musicBean.setPlaytimes(9876);
            musicBean.setmId(mediaInfoBean.getCollectId());
            musicBean.setFromWhere(mediaInfoBean.getDetailType());
            musicBean.setMp3Type(mediaInfoBean.getCollectType());
            mp3List.add(musicBean);

            // The one-track list and start index 0 are cached through TrStatic before playAlbum
            // runs with the current page.
            TrStatic.cacheXimaList(mp3List);
            TrStatic.cacheInt(0);
            playAlbum("down", page, "ximaMp3", "", TrStatic.albumUrl, 0);

            collectAdapter.notifyItemChanged(collectBeans, position);
        }
    }


    /**
     * Requests one page with fun 26, the same number the click handler treats as a photo; the
     * parameter shadows the field so the callbacks can compare them.
     */
    public void loadCollectPage(final int page) {
        RequestParams requestParams = TrStatic.createRequest(TrStatic.apiUrl + "/collectList");
        requestParams.addQueryStringParameter("page", page + "");
        requestParams.addQueryStringParameter("fun", "26");
        TrStatic.requestGet(requestParams, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String x, int resp) {
                // resp 1 responses are applied only for page 1; other resp values are applied for
                // any page.
                if (resp == 1) {
                    if (page == 1) {
                        handleCollectResponse(x, resp);
                    }
                } else {
                    handleCollectResponse(x, resp);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failed later page that is still the current one steps the field back, so
                // a refresh that reset it to 1 is not undone. Example: field 4, page 4 fails,
                // field becomes 3.
                if (page > 1 && CollectImgActivity.this.page == page) {
                    CollectImgActivity.this.page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            // Closes both indicators after success, error or cancellation.
            @Override
            public void onFinished() {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Builds the four-column category grid over categoryBeans; unlike the adapter for collected
     * items, this one is not kept in a field.
     */
    public void initCategoryList() {
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        categoryRecyclerView.setAdapter(new BaseRecyclerAdapter<LunBoItemBean>(categoryBeans) {
            @Override
            protected int getLayoutId(LunBoItemBean object) {
                return R.layout.item_collect_category;
            }
            
            @Override
            protected void convert(RecyclerViewHolder holder, final LunBoItemBean item, int position,
                                   int itemViewType) {
                // Sets the title twice, coloring it blue and sizing it at 25.
                holder.setText(R.id.remen_title, item.getTitle()).setTextColor(getResources().getColor(R.color.blue));
                holder.setText(R.id.remen_title, item.getTitle()).setTextSize(25);
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.category_img, item.getCoverImg(), activity);
                } else {
                    // A category without a cover hides its image view.
                    holder.getView(R.id.category_img).setVisibility(View.GONE);
                }
                
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the activity named in the bundle extra; keys ending in "_int" are passed as ints
                        if (item.getContentType().equals("other")) {
                            String bundleExtra = item.getBundleExtra();
                            try {
                                // Parses bundleExtra as a UmengMsg result and loads the named
                                // activity class by reflection.
                                ResultBean<UmengMsg> umengMsgResultBean = JsonParser.parseResult(bundleExtra, UmengMsg.class);
                                Intent intent = new Intent(activity, Class.forName(umengMsgResultBean.getData().getActivity()));
                                Bundle bundle = new Bundle();
                                Map<String, String> bundleMap = umengMsgResultBean.getData().getBundle();
                                for (Map.Entry<String, String> entry : bundleMap.entrySet()) {
                                    // "_int" may appear anywhere in the key and every occurrence
                                    // is removed: "page_int":"2" becomes putInt("page", 2).
                                    if (String.valueOf(entry.getKey()).indexOf("_int") > -1) {
                                        bundle.putInt(String.valueOf(entry.getKey()).replace("_int", ""), Integer.parseInt(entry.getValue()));
                                    } else {
                                        bundle.putString(String.valueOf(entry.getKey()), entry.getValue());
                                    }
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } catch (Exception e) {
                                // Any failure, such as an unknown class name or a non-numeric int
                                // value, is logged and nothing opens.
                                Logger.error(e);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
    }


    /**
     * The grid adapter and refreshLayout are set up before the first loadCollectPage, since its
     * callbacks use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_video);
        useEventBus = true;
        barTitle = "图片收藏";
        setupWithCover(this, true);

        initCategoryList();

        WrapRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two spans give a two-column grid.
        recyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setEmptyText("没有任何图片收藏哦");
        recyclerView.setAdapter(collectAdapter = new BaseRecyclerAdapter<CollectBean>(collectBeans) {
            @Override
            protected int getLayoutId(CollectBean o) {
                return R.layout.remen;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, CollectBean item, int position, int viewType) {
                // When TrStatic.baseUrl contains "192", titles get a position prefix such as
                // "3__".
                if(TrStatic.baseUrl.indexOf("192")>-1){
                    holder.setText(R.id.remen_title, position + "__" + item.getTitle());
                }else{
                    holder.setText(R.id.remen_title, item.getTitle());
                }
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.remen_img, item.getCoverImg(), activity);
                } else {
                    holder.loadImage(R.id.remen_img, null, activity);
                }
                // A new listener per bind captures this bind's item and position.
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (item.getCollectType()){
                            case 1:
                            case 1001:
                                RemenBean bean = new RemenBean();
                                bean.setmId(item.getCollectId());
                                if (StringUtils2.isEmpty(item.getParentMId())) {
                                    bean.setParentMId(item.getCollectId());
                                } else {
                                    bean.setParentMId(item.getParentMId());
                                }
                                bean.setvIndex(item.getvIndex());
                                bean.setTitle(item.getTitle());
                                bean.setCoverImg(item.getCoverImg());
                                bean.setDetailType(item.getDetailType());
                                if (item.getCollectType() == 1001) {
                                    bean.setFrom("优酷");
                                }
                                if (item.getCollectType() == 1) {
                                    bean.setFrom("戏缘");
                                }
                                break;
                            case 4:
                                // Type 4 starts this item as a track, then opens the player.
                                playCollectItem(position);
                                ActionRouter.openPlayer();
                                break;
                            case 26:
                                // Type 26 previews the cover with download, collecting and
                                // deleting disabled and only uncollecting allowed, passing the
                                // tapped ImageView along.
                                Photo photo = new Photo();
                                photo.setImgUrl(item.getCoverImg());
                                photo.setmId(item.getCollectId());

                                photo.setDisableDown(true);
                                photo.setCanCollect(false);
                                photo.setCanDel(false);
                                photo.setCanUnCollect(true);
                                TrStatic.previewPhoto(photo, (ImageView) holder.getView(R.id.remen_img));
                                return;
                            default:
                                // Any other type only shows a toast.
                                TrStatic.showToastMessage("请下载最新版本的APP");
                                return;
                        }

                    }
                });
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresher) {
                // The zero-delay post runs the body after the current load-more callback returns;
                // it advances page and requests it, closing the indicator at once and again in
                // onFinished.
                refresher.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (reachedEnd) {
                            refresher.setNoMoreData(true);
                        }
                        page++;
                        loadCollectPage(page);
                        refresher.finishLoadMore();
                    }
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refresher) {
                // Resets paging and re-enables load-more before requesting page 1.
                page = 1;
                reachedEnd = false;
                refresher.setNoMoreData(false);
                loadCollectPage(page);
            }
        });
        loadCollectPage(page);
    }

}
