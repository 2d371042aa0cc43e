/*
 * Shows one category's feed: a header with the category's image, title, intro and follow button, a
 * banner, and a paged list from SquareListPresenter whose squareList request carries the category
 * id and an optional listByuuid. Category details are fetched on every page resume and kept in the
 * category field, which follow, unfollow and the write button read. A failed publish draft, cached
 * under failedCircleKey, drives a retry bar: a non-empty value shows it, republish refills the
 * shared DraftState from it, and clearCircle empties it. Newly published posts arrive as events
 * and are put at the top of the list.
 */
package app.square;

import androidx.core.content.ContextCompat;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.view.SquareWidthImageView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.youth.banner.Banner;

import java.util.Arrays;

import app.draft.DraftState;
import app.player.SquareListPresenter;
import app.server.ActivityManager;
import cache.PublishDraftRequest;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class CircleDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public SquareListPresenter squareAdapter;
    /**
     * Category id from the mId argument; it is sent as secondCategoryMId in the list request and
     * as mId to getCategoryDetail, and it is passed on to the publish screen.
     */
    public String categoryId = "";
    /**
     * Inflated in initViews without a parent and then added to the list as its header; the detail
     * and follow-state code return early while it is null.
     */
    public View headerView;
    public ImageView republishButton;
    public ImageView cancelButton;
    /**
     * Looked up again from headerView on every detail load and every follow-state update; its tag
     * holds the last hasGuanzhu value, which decides whether a click follows or unfollows.
     */
    public SuperButton followButton;
    long createTime = 1642990058354L;
    RefreshLayout refreshLayout;
    private WrapRecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar loadingView;
    /**
     * When this argument is present, the title bar is hidden and the value is added as listByuuid
     * to the list request.
     */
    private String listByUuid = null;
    LinearLayout writeButton;
    LinearLayout backButton;

    /**
     * Null until the first getCategoryDetail response; follow and unfollow read its mId, and the
     * write button refuses to open the publish screen while it is null.
     */
    private Category category;

    /**
     * The hosting activity, cast in onViewCreated; it is used to post event 10001 after a follow
     * change.
     */
    private BaseActivity host = null;

    private LoadingPopupView loadingPopup;

    private RelativeLayout failedLayout;
    private ProgressBar progressBar;

    /**
     * Any message shows the empty view and hides the loading view; pending messages with what 1
     * are removed in onViewDestroyed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Discards a failed publish. It hides the retry bar, zeroes the progress on the bar and in
     * DraftState, and clears the picture lists. It then stores an empty string under
     * failedCircleKey, which the null-or-empty checks in initViews and the write button treat as
     * no pending failure.
     */
    private void clearCircle() {
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        DraftState.getInstance().setProgress(0);
        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getSelectedPics().clear();
        (AppConfig.cacheDao).save(new PublishDraftRequest(TrStatic.failedCircleKey(), ""));
    }

    /**
     * Rebuilds DraftState from the cached failed-draft JSON and starts publishing again. The three
     * picture lists are cleared first, so entries from an earlier attempt are not added twice.
     */
    private void republish() {
        String uploadData = (AppConfig.cacheDao).getValue(TrStatic.failedCircleKey());
        failedLayout.setVisibility(View.GONE);

        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getSelectedPics().clear();

        // On a JSONException, such as a missing key, the trace is only logged. The lists stay
        // cleared, no publish is started, the bar stays hidden, and the cached draft is left as it
        // was.
        try {
            JSONObject jo = new JSONObject(uploadData);

            String uploadPics = jo.getString("uploadPicsUrl");
            // Each picture field is a comma-separated string, so "a.jpg,b.jpg" adds two entries.
            // The empty check matters because an empty string split on commas yields one empty
            // entry.
            if (uploadPics != null && !uploadPics.equals("")) {
                for (String url : uploadPics.split(",")) {
                    DraftState.getInstance().getUploadPics().add(url);
                }
            }

            String qiniuPics = jo.getString("qiniuPicsUrl");
            if (qiniuPics != null && !qiniuPics.equals("")) {
                for (String qiniuKey : qiniuPics.split(",")) {
                    DraftState.getInstance().getQiniuPics().add(qiniuKey);
                }
            }

            String cont = jo.getString("content");
            String selectedTags = jo.getString("selectTags");

            // Content and tags are restored after the picture lists are filled; startPublish is
            // called last, once every draft field is set.
            DraftState.getInstance().setContent(cont);
            DraftState.getInstance().setSelectTags(selectedTags);
            DraftState.getInstance().startPublish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the integer percent field from the cached draft JSON and mirrors it on the progress
     * bar and in DraftState; a missing or non-numeric field only logs the exception.
     */
    private void updateProgress(String uploadData) {
        try {
            JSONObject jo = new JSONObject(uploadData);
            int percent = jo.getInt("percent");
            progressBar.setProgress(percent);
            DraftState.getInstance().setProgress(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setContentView(R.layout.fragment_square_for_quanzi);

        // The host must be a BaseActivity, or this cast throws ClassCastException.
        host = (BaseActivity) getActivity();
        if (getArguments() != null) {
            listByUuid = getArguments().getString("listByuuid");
            categoryId = getArguments().getString("mId");
        }

        if (listByUuid != null) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }

        loadingPopup = TrStatic.createLoading(getActivity());
        initViews();
        // The banner items are two drawable resource ids, which BannerImageLoader casts back to
        // int.
        Banner banner = findViewById(R.id.banner);
        banner.setAdapter(new BannerImageLoader());
        banner.setDatas(Arrays.asList(R.drawable.ic_launcher, R.drawable.ic_launcher));
        banner.start();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        squareAdapter = new SquareListPresenter(getActivity(), this, recyclerView, refreshLayout);

        // The list request filters by createTime and categoryId; listByuuid is added only when it
        // is non-empty. The parameters are handed to the presenter before start is called.
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/squareList");
        params.addQueryStringParameter("lastCreateTime", "" + createTime);
        params.addQueryStringParameter("secondCategoryMId", "" + categoryId);
        if (!StringUtil.isEmpty(listByUuid)) {
            params.addQueryStringParameter("listByuuid", "" + listByUuid);
        }
        squareAdapter.setRequestParams(params);
        squareAdapter.start();

        recyclerView.addHeaderView(headerView);
    }

    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
        handler.removeMessages(1);
    }

    @Override
    protected void onPageResume() {
        // Category details are reloaded on every resume, so the header and follow state are
        // refreshed from the server each time the page comes back.
        super.onPageResume();
        loadCategoryDetail();
    }

    /**
     * Puts a newly published post at index 0 of the presenter's list and passes the whole list
     * back to its adapter; a null bean is ignored.
     */
    public void addSquare(SquareBean squareBean) {
        if (squareBean != null) {
            squareAdapter.squares.add(0, squareBean);
            squareAdapter.adapter.setData(squareAdapter.squares);
        }
    }

    /**
     * Styles the follow button for a hasGuanzhu value: 1 gets the grey-on-white followed look, and
     * any other value gets the white-on-red follow look. The value is also stored as the tag, so
     * after updateFollowButton(0) the next click calls follow().
     */
    public void updateFollowButton(int hasGuanzhu) {
        if (headerView == null) {
            return;
        }
        followButton = headerView.findViewById(R.id.guanzhu);
        if (hasGuanzhu == 1) {
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgrey));
            followButton.setShapeSolidColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            followButton.setText("已关注");
            followButton.setUseShape();
            followButton.setTag(hasGuanzhu);
        } else {
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            followButton.setShapeSolidColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.light_red));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.light_red));
            followButton.setText("关注");
            followButton.setUseShape();
            followButton.setTag(hasGuanzhu);
        }
    }

    /**
     * Shows a placeholder label and sends delGuanzhuCategory for the loaded category. A response
     * of type 2 with typeCode 1 applies the unfollowed state; any other typeCode restores the
     * followed label. In both cases it then posts event 10001 and reloads details, which reapplies
     * the server's follow state.
     */
    public void unfollow() {
        followButton.setText("...");
        RequestParams params = TrStatic.createRequest("/delGuanzhuCategory");
        // The click listener that calls this method is attached only after category has been
        // assigned by a detail load.
        params.addQueryStringParameter("friendUuid", category.getmId());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int type) {
                if (type == 2) {
                    ResultBean resultBean = JsonUtil.fromJson(result, Category.class);
                    if (resultBean.getTypeCode() == 1) {
                        TrStatic.showToastMessage("已取消关注");
                        updateFollowButton(0);
                    } else {
                        followButton.setText("已关注");
                    }

                    host.postEvent(10001);
                    loadCategoryDetail();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error, the label goes back to the followed text, since the follow
                // state did not change.
                followButton.setText("已关注");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Fetches the category by categoryId, stores it, and fills the header's image, title, intro
     * and follow button. The follow click listener is replaced on every successful load.
     */
    public void loadCategoryDetail() {
        RequestParams params = TrStatic.createRequest("/getCategoryDetail");
        params.addQueryStringParameter("mId", "" + categoryId);
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean = JsonUtil.fromJson(result, Category.class);
                // category is assigned before the headerView check, so the write button and follow
                // calls can use it even when no header exists.
                category = (Category) resultBean.getData();

                if (headerView == null) {
                    return;
                }
                SquareWidthImageView imageView = headerView.findViewById(R.id.title_img);
                TextView itemTitle = headerView.findViewById(R.id.item_title);
                TextView itemIntro = headerView.findViewById(R.id.intro);

                followButton = headerView.findViewById(R.id.guanzhu);

                TrStatic.loadImage(imageView, category.getImgUrl(), getContext());
                TrStatic.setTextSafe(itemTitle, category.getName());
                TrStatic.setTextSafe(itemIntro, category.getDiscription());
                updateFollowButton(category.getHasGuanzhu());

                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag written by updateFollowButton picks the action: 1 means the
                        // category is currently followed, so the click unfollows; any other value
                        // follows.
                        int tag = (int) followButton.getTag();
                        if (tag == 1) {
                            unfollow();
                        } else {
                            follow();
                        }
                    }
                });
            }

            @Override
            public void onFinished() {
                // Runs after both success and error: it ends any refresh or load-more animation
                // and dismisses the loading popup.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loadingPopup.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onClick(View v) {
        // Handles the same two ids as the dedicated listeners set in initViews; any other id does
        // nothing.
        int viewId = v.getId();
        if (viewId == R.id.republish_circle_btn) {
            republish();
        } else if (viewId == R.id.cancel_circle_btn) {
            clearCircle();
        }
    }

    @Override
    @Subscribe
    public void onEvent(EventMessage eventBean) {
        // Only publishCommentBean events are handled. A payload that is not a SquareBean throws
        // ClassCastException, which is caught and reported with a toast; a null payload is dropped
        // by addSquare.
        String event = eventBean.getKey();
        if ("publishCommentBean".equals(eventBean.getKey())) {
            try {
                SquareBean bean = (SquareBean) eventBean.getData();
                addSquare(bean);
            } catch (Exception e) {
                TrStatic.showToastMessage("发生了什么错误，记得告诉客服哦。");
            }
        }
    }

    /**
     * Same flow as unfollow against guanzhuCategory. On a type 2 response, typeCode 1 applies the
     * followed state and any other value resets the label; then event 10001 is posted and details
     * are reloaded. Its onFinished ends the refresh animations but does not dismiss the loading
     * popup.
     */
    public void follow() {
        followButton.setText("...");
        RequestParams params = TrStatic.createRequest("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid", category.getmId());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int type) {
                if (type == 2) {
                    ResultBean resultBean = JsonUtil.fromJson(result, Category.class);
                    if (resultBean.getTypeCode() == 1) {
                        TrStatic.showToastMessage("关注成功");
                        updateFollowButton(1);
                    } else {
                        followButton.setText("未关注");
                    }

                    host.postEvent(10001);
                    loadCategoryDetail();
                }
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                followButton.setText("关注");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Inflates the header, binds the retry bar, back and write buttons, and shows the retry bar
     * only when a failed draft is cached. It must run before anything reads headerView or the
     * retry views.
     */
    public void initViews() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.quanzi_header_view, null);

        failedLayout = findViewById(R.id.failed_circle_lay);
        republishButton = findViewById(R.id.republish_circle_btn);
        cancelButton = findViewById(R.id.cancel_circle_btn);
        progressBar = findViewById(R.id.progress_bar);

        writeButton = findViewById(R.id.write);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the activity that ActivityManager reports as current.
                ActivityManager.getInstance().currentActivity().finish();
            }
        });

        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order: publish in progress, then a failed draft
                // awaiting retry or cancel, then login, then a loaded category. The first check
                // that fails shows its message or login prompt and stops the click.
                if (DraftState.getInstance().isPublishing()) {
                    TrStatic.showToastOn(getContext(), "家园发布中，请稍后再试");
                    return;
                }

                String uploadData = (AppConfig.cacheDao).getValue(TrStatic.failedCircleKey());
                if (uploadData != null && !uploadData.equals("")) {
                    TrStatic.showToastOn(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }

                if (TrStatic.checkLogin(true) == false) return;//判断登陆状态
                if (category == null) {
                    TrStatic.showToastOn(getContext(), "加载中，请稍后再试");
                    return;
                }
                // The publish screen receives the category id and name and is asked to show tag
                // selection. It is started from the host activity with request code 3302, so the
                // result goes to the activity's onActivityResult.
                Intent wir = new Intent(getContext(), PublichCircleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mId", categoryId);
                bundle.putString("title", category.getName());
                bundle.putBoolean("needSelectTag", true);
                wir.putExtras(bundle);
                getActivity().startActivityForResult(wir, 3302);
            }
        });

        republishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                republish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCircle();
            }
        });

        // A non-empty cached draft means an earlier publish failed, so the bar and its last saved
        // percent are shown; a null or empty value hides both.
        String uploadData = (AppConfig.cacheDao).getValue(TrStatic.failedCircleKey());
        if (uploadData != null && !uploadData.equals("")) {
            failedLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            updateProgress(uploadData);
        } else {
            failedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Binds banner items that are drawable resource ids, center-cropped; the list given to the
     * constructor starts empty and the items come later from setDatas.
     */
    private class BannerImageLoader extends com.youth.banner.adapter.BannerImageAdapter<Object> {
        BannerImageLoader() {
            super(new java.util.ArrayList<>());
        }

        @Override
        public void onBindView(com.youth.banner.holder.BannerImageHolder holder, Object path, int position, int size) {
            ImageView imageView = holder.imageView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((int) path);
        }
    }
}
