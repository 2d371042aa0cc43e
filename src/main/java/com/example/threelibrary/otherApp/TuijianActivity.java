/*
 * Shows a recommended-app screen. onCreate builds a one-column list of screenshot rows with a
 * header view and a download bar, then calls loadAppInfo, which fetches the app details over HTTP
 * and fills the adapter and header. Both the header and the download bar call startDownload, which
 * shows an AppUpdater dialog for the fetched download URL. appInfo is the shared state: onCreate
 * seeds it with an empty image list, and a successful response replaces it.
 */
package com.example.threelibrary.otherApp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.AppinfoBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.AppUpdater;
import com.example.threelibrary.util.DensityUtil;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

/**
 * 软件推荐
 */

public class TuijianActivity extends BaseActivity {

    List<String> urls = new ArrayList<>();
    /**
     * Starts at 1 and is incremented once per load-more gesture.
     */
    private int pageIndex = 1;
    private boolean noMoreData = false;
    private BaseRecyclerAdapter<AppinfoBean.ImgListBean> imageAdapter;
    View headerView;
    LinearLayout downLayout;
    WrapRecyclerView recyclerView;
    public Activity activity2;
    /**
     * Created on the first download tap and reused after that; dropped in onDestroy.
     */
    AppUpdater downloader = null;
    AppinfoBean appInfo;


    public TuijianActivity() {
    }

    public void startDownload() {
        // No dialog is shown when the current app info carries no download URL.
        if (appInfo.getDownUrl() == null) {
            return;
        }
        // The updater is built only once, so later taps reuse the URL from the first tap even if
        // appInfo has been replaced since.
        if (downloader == null) {
            downloader = new AppUpdater(
                    context,
                    appInfo.getDownUrl()
            );
        }

        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null to setTitle.
        downloader.setTitle("" + appInfo.getName())
                .setMessage("点击进行下载哦")
                .showUpdateDialog();
    }

    public void loadAppInfo() {
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/appInfo");
        // The newId extra from the launching intent is forwarded as a query parameter when extras
        // exist.
        if (extras != null) {
            params.addQueryStringParameter("newId", extras.getString("newId"));
        }
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means cached content is not used, so the network result is still
                // fetched and delivered to onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean data = JsonParser.parse(result, AppinfoBean.class);
                appInfo = (AppinfoBean) data.getData();
                // The fetched screenshot list replaces the empty placeholder list. The header is
                // attached only once data has arrived, so the list shows no header before that.
                imageAdapter.setData(appInfo.getImgList());
                recyclerView.addHeaderView(headerView);

                // The icon and summary are set only when present; otherwise the header keeps its
                // layout defaults.
                if (appInfo.getIcon() != null) {
                    TrStatic.loadImagePlaceholder((ImageView)headerView.findViewById(R.id.app_icon), appInfo.getIcon());
                }

                if (appInfo.getSummary() != null) {
                    ((TextView)headerView.findViewById(R.id.summary)).setText(appInfo.getSummary());
                }

                // 更新下载文案
                ((TextView) findViewCompat(R.id.down_text)).setText("下載" +appInfo.getName());


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the header is never attached, so the list stays empty.
                Toast.makeText(TuijianActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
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
    public void onPlayerState(Context context, int playType) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian);
        setupActivity(this);
        activity2 = this;
        this.initCoverAndService();
        titleText.setText("软件推荐");

        // A placeholder bean with an empty list gives the adapter below a non-null list before any
        // network data exists.
        appInfo = new AppinfoBean();
        AppinfoBean.ImgListBean s = new AppinfoBean.ImgListBean();
        ArrayList<AppinfoBean.ImgListBean> appimages = new ArrayList<>();
        appInfo.setImgList(appimages);


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a span count of 1 gives a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        headerView = LayoutInflater.from(this).inflate(R.layout.tuijian_app_header,null);

        downLayout = findViewById(R.id.down);

        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload();
            }
        });

        // The header was inflated without a parent, so it has no layout params until these are
        // set; MATCH_PARENT makes it span the full list width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        headerView.setLayoutParams(params);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload();
            }
        });


        // Every item uses the remen2 row layout.
        imageAdapter = new BaseRecyclerAdapter<AppinfoBean.ImgListBean>(appInfo.getImgList()) {
            @Override
            protected int getItemLayout(AppinfoBean.ImgListBean message) {

                return R.layout.remen2;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, AppinfoBean.ImgListBean item, int position, int viewType) {
                // Rows with a null URL are left unbound, so a recycled holder keeps its previous
                // text and image.
                if (item.getUrl() != null) {
                    Uri uri = Uri.parse(item.getUrl());
                    holder.setText(R.id.app_info_text, item.getText());
                    // Images are sized to four fifths of the screen width; for example, a 1080 px
                    // wide screen gives 864 px.
                    holder.loadImage(R.id.remen_img, item.getUrl(),activity2, DensityUtil.getScreenWidth(context) * 4 / 5);
                }

            }
        };

        recyclerView.setAdapter(imageAdapter);

        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with a 0 delay runs the step on a later pass of the UI thread's message
                // loop rather than inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When noMoreData is set, the footer is marked as exhausted before the
                        // normal finish call runs.
                        if (noMoreData) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        pageIndex++;

                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });

        // The request is started last because onSuccess uses imageAdapter, recyclerView and
        // headerView, which exist only after the steps above.
        loadAppInfo();
    }

    @Override
    protected void onDestroy() {
        downloader = null;
        super.onDestroy();

    }

    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Every message, whatever its content, shows the hint text and hides the progress bar.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hintText.setVisibility(View.VISIBLE);  //show the text label
            progressBar.setVisibility(View.GONE);  //hide the progress bar
        }
    };
}
