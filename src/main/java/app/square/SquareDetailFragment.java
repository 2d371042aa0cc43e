/*
 * Shows a detail page for one category, given by the "mId" argument: a refreshable list of posts,
 * a header with the category's image, name, intro and follow button, and a bar for retrying or
 * cancelling a failed post. initView builds the header, hands the list and refresh layout to
 * SquareListPresenter with "/zhoubianSquareList" query parameters, starts it, then attaches the
 * header. loadDetail runs on every resume and after each follow toggle, and fills the shared
 * `category` field that follow, unfollow and the write button depend on. The failed draft is read
 * from AppConfig.cacheDao under TrStatic.failedCircleKey(), and its pictures, text and tags are
 * copied into the DraftState singleton to publish again. EventBus messages keyed
 * "publishCommentBean" put a new post at the top of the list.
 */
package app.square;

import androidx.core.content.ContextCompat;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.annotation.SuppressLint;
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
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareWidthImageView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import app.player.SquareListPresenter;
import app.server.ActivityManager;
import cache.PublishDraftRequest;
import app.draft.DraftState;

public class SquareDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Filled by the presenter created in initView; headerView is added only after the presenter is
     * built and started.
     */
    private WrapRecyclerView recyclerView; // 主要显示内容
    public SquareListPresenter presenter;
    RefreshLayout refreshLayout;

    /**
     * A fixed value that this class never changes, sent as "lastCreateTime" in both the list
     * request and the detail request.
     */
    long lastCreateTime = 1642990058354L;
    /**
     * Non-null only when the "listByuuid" argument is present, in which case the title bar is
     * hidden.
     */
    private String listByUuid = null;
    private BaseActivity hostActivity = null;
    /**
     * Sent as "typeId" in both requests and as "secondCategoryMId" in the list request, so one
     * argument selects both the detail and the list.
     */
    public String circleId = "";
    public String detailType = "";
    private ProgressBar loadingBar;
    private TextView titleText;
    private LoadingPopupView loadingPopup;

    private RelativeLayout failedLayout;
    public ImageView republishButton, cancelButton;
    private ProgressBar progressBar;

    public View headerView;

    /**
     * Stays null until the first loadDetail success; follow, unfollow and the write button all
     * read it.
     */
    private Category category;

    public SuperButton followButton;

    LinearLayout writeButton, backLayout;

    /**
     * Any message shows the title text and hides the loading bar; onFragmentPause removes pending
     * messages with what 1 so they cannot touch the views after the fragment is paused.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            titleText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };


    public SquareDetailFragment(){
        new ArrayList<>();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        setContentLayout(R.layout.fragment_square_for_zhoubian); // 设置layout文件，设置fragmentView
        hostActivity = (BaseActivity) getActivity();
        /*---得到参数---*/
        if (getArguments()!=null){
            // A missing key gives null, and ""+null later turns that into the literal query value
            // "null", not an empty one.
            listByUuid = getArguments().getString("listByuuid");
            circleId = getArguments().getString("mId");
            detailType = getArguments().getString("detailType");
        }
        if (listByUuid!=null){
            findView(R.id.title_layout).setVisibility(View.GONE);
        }
        // Shared with loadDetail, whose onFinished dismisses it after every detail request,
        // whether it succeeded or not.
        loadingPopup = TrStatic.createLoading(getActivity());
        /*---下面是用来显示内容的recyclerView---*/
        initHeaderView(); // 给recyclerView准备好header
        recyclerView = findView(R.id.recyclerView);
        refreshLayout = findView(R.id.refreshLayout); // 这是一个RefreshLayout
        /*---创建presenter绑定recylerView和刷新的小箭头---*/
        presenter = new SquareListPresenter(getActivity(),this,recyclerView,refreshLayout);  // 绑定recyclerView和刷新的小箭头
        RequestParams params= createParams(TrStatic.apiUrl + "/zhoubianSquareList"); // 获取请求参数
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("typeId",""+circleId);
        params.addQueryStringParameter("detailType",""+ detailType);
        params.addQueryStringParameter("secondCategoryMId", "" + circleId);
        presenter.setRequestParams(params);
        presenter.start();  // 调用presenter开始请求数据

        recyclerView.addHeaderView(headerView); // 给recycleView添加header
    }
    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Only messages with what 1 are dropped; other pending messages would still reach
        // handleMessage.
        handler.removeMessages(1);
    }
    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Runs on every resume, so a follow change made on another screen shows up when the user
        // comes back.
        loadDetail();   // 同步关注状态到当前页面
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * A null bean is ignored. Otherwise it goes in at index 0 and the adapter is given the same
     * list again, so the newest post is shown first.
     */
    public void addSquare(SquareBean bean){
        if (bean!=null){
            presenter.squares.add(0,bean);
            presenter.adapter.replaceData(presenter.squares);
        }
    }

    // 下面根据关注状态更新图标
    public void updateFollowButton(int hasGuanzhu){
        if (headerView==null){
            return;
        }
        followButton = headerView.findViewById(R.id.guanzhu);
        if (hasGuanzhu==1){ // 如果已关注
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgrey));
            followButton.setShapeSolidColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            followButton.setText("已关注");
        }else{                // 如果未关注
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            followButton.setShapeSolidColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.light_red));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.light_red));
            followButton.setText("关注");
        }
        followButton.setUseShape();
        followButton.setTag(hasGuanzhu);
    }

    // 下面两个函数切换关注状态
    public void unfollow(){
        // "..." stays on the button until the reply arrives; category must already be set by
        // loadDetail, since its mId is sent as friendUuid.
        followButton.setText("...");
        RequestParams params = TrStatic.createRequest("/delGuanzhuCategory");
        params.addQueryStringParameter("friendUuid",category.getmId());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String obj, int tag) {
                // The reply is handled only when the callback tag is 2; other tags leave the
                // button showing "...".
                if (tag==2){
                    ResultBean bean= JsonParser.parse(obj,Category.class);
                    // A typeCode of 1 means the server removed the follow, so the button turns to
                    // the unfollowed style; otherwise only the text is put back.
                    if (bean.getTypeCode()==1){
                        TrStatic.showToastMessage("已取消关注");
                        updateFollowButton(0);
                    }else {
                        followButton.setText("已关注");
                    }
                    // Posts event 10001 and reloads the detail whatever the result, so the button
                    // ends up with the server's follow state.
                    hostActivity.postEvent(10001);
                    loadDetail();  // 重新加载详情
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
    // 记录关注
    public void follow(){
        // Mirror of unfollow: it sends the same friendUuid to "/guanzhuCategory", and typeCode 1
        // switches the button to the followed style.
        followButton.setText("...");
        RequestParams params = TrStatic.createRequest("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid",category.getmId());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String obj, int tag) {
                if (tag==2){
                    ResultBean bean= JsonParser.parse(obj,Category.class);
                    if (bean.getTypeCode()==1){
                        TrStatic.showToastMessage("关注成功");
                        updateFollowButton(1);
                    }else {
                        followButton.setText("未关注");
                    }
                    hostActivity.postEvent(10001);
                    loadDetail();  // 重新加载详情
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
                // Ends any running pull-to-refresh or load-more animation once the request is
                // over.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
    // 请求当前标签或者类别的信息，更新关注情况
    public void loadDetail(){
        // Uses the same lastCreateTime, typeId and detailType values as the list request built in
        // initView.
        RequestParams params= createParams(TrStatic.apiUrl + "/zhoubianSquareDetail"); // 获取请求参数
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("typeId",""+circleId);
        params.addQueryStringParameter("detailType",""+ detailType);
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String obj, int tag) {
                // 解析json
                ResultBean bean = JsonParser.parse(obj,Category.class);
                // category is stored before the header check, so follow and the write button can
                // use it even if the header has not been built.
                category = (Category) bean.getData();
                if (headerView==null){
                    return;
                }
                SquareWidthImageView titleImg = headerView.findViewById(R.id.title_img);
                TextView title = headerView.findViewById(R.id.item_title);
                TextView intro = headerView.findViewById(R.id.intro);
                followButton = headerView.findViewById(R.id.guanzhu);
                TrStatic.loadImage(titleImg, category.getImgUrl(),getContext());
                TrStatic.setTextSafe( title, category.getName() );
                TrStatic.setTextSafe( intro, category.getDiscription() );
                // This sets the tag before the click listener below is attached, so the (int) cast
                // in onClick finds an Integer.
                updateFollowButton(category.getHasGuanzhu());  // 更新关注状态到图标
                // The button is hidden right after being styled, so its click listener only
                // matters if something makes it visible again.
                followButton.setVisibility(View.GONE); // 关注按钮不显示
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tag of 1 means followed, so the click removes the follow; any other
                        // value adds one.
                        if ((int)(followButton.getTag())==1){
                            unfollow();  // 取消关注，同时更新图标为未关注
                        }else{
                            follow();  // 添加关注，同时更新图标为已关注
                        }
                    }
                });
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the refresh indicators and the
                // loading popup never stay on screen.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loadingPopup.dismiss();
            }
        });
    }

    // 下面是发布家园相关内容
    public void initHeaderView(){
        // Inflated with no parent, because recyclerView.addHeaderView attaches it later in
        // initView.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.quanzi_header_view, null); // 从quanzi_header_view.xml添加

        // These views come from findView, not from headerView, so they belong to the content
        // layout set in initView.
        failedLayout = findView(R.id.failed_circle_lay);
        republishButton = findView(R.id.republish_circle_btn);
        cancelButton = findView(R.id.cancel_circle_btn);
        progressBar = findView(R.id.progress_bar);
        writeButton = findView(R.id.write);
        backLayout = findView(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes whichever activity ActivityManager reports as current, not necessarily
                // this fragment's host.
                ActivityManager.getInstance().currentActivity().finish();
            }
        });
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // 发布家园
                // Publishing is blocked while a post is uploading or while a failed one is cached,
                // so only one draft is in DraftState at a time.
                if (DraftState.getInstance().isPublishing()){ //  正在发布
                    TrStatic.showToastOn(getContext(),"家园发布中，请稍后再试");
                    return;
                }
                String pcFailedJson = AppConfig.cacheDao.getValue(TrStatic.failedCircleKey());
                // An empty string counts as no failure; cancelPublish depends on this, because it
                // saves "" under this key.
                if (pcFailedJson != null && !pcFailedJson.equals("")) { // 如果失败了
                    TrStatic.showToastOn(getContext(),"有家园发布失败，请重试或取消");
                    return;
                }
                // Only a logged-in user goes on; passing true to checkLogin is the class's only
                // call pattern.
                boolean hasLogin = TrStatic.checkLogin(true);
                if (hasLogin){
                    // If the detail has not loaded yet, it is requested again and the user must
                    // tap once more.
                    if (category == null){
                        TrStatic.showToastOn(getContext(),"加载中，请稍后再试");
                        loadDetail();
                        return;
                    }
                    Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mId",circleId);  // qzid
                    bundle.putString("title", category.getName());  // 家园标题
                    bundle.putBoolean("needSelectTag", true);  // 要求选择标签
                    // The post is sent with needSelectTag true and canSelectTag false, together
                    // with this category's circleId and name.
                    bundle.putBoolean("canSelectTag", false);  // 不能选择标签
                    intent.putExtras(bundle);
                    // Started from getActivity(), so the result with request code 3302 is delivered to that
                    // activity.
                    getActivity().startActivityForResult(intent, 3302);  // 准备发布家园
                }
            }
        });
        republishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // When the page is built, a non-empty failed draft shows the retry bar with its saved
        // percent; otherwise the bar and progress stay hidden.
        String failedJson = AppConfig.cacheDao.getValue(TrStatic.failedCircleKey());
        if (failedJson != null && !failedJson.equals("")) {
            failedLayout.setVisibility(View.VISIBLE); // 显示发布家园失败lay，方便重试
            progressBar.setVisibility(View.VISIBLE);
            updateProgress(failedJson);
        } else {
            failedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.republish_circle_btn: // 重试
                republishCircle();
                break;
            case R.id.cancel_circle_btn: // 取消
                cancelPublish();
                break;
        }
    }

    // 取消发布，隐藏失败提示并清空缓存
    private void cancelPublish() {
        // The progress bar and the DraftState percent are both reset to 0 so a later publish does
        // not start from the old value.
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        DraftState.getInstance().setPercent(0);
        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getPicItems().clear();
        // Saves "" instead of deleting the key; the null-or-empty checks in initHeaderView and the
        // write button then treat it as no failure.
        PublishDraftRequest publishDraft = new PublishDraftRequest(TrStatic.failedCircleKey(), "");
        AppConfig.cacheDao.save(publishDraft); // 清空缓存中对应key的内容
    }

    // 重新发布
    private void republishCircle() {
        String failedJson = AppConfig.cacheDao.getValue(TrStatic.failedCircleKey());
        failedLayout.setVisibility(View.GONE);
        // The picture lists are cleared before parsing, so a retry does not append the cached
        // pictures to those of an earlier attempt.
        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getPicItems().clear();
        try {
            JSONObject obj = new JSONObject(failedJson);
            // getString throws JSONException if a key is missing, which skips the rest of the
            // block: publish() is not called and the lists stay partly filled.
            String uploadPicStr = obj.getString("uploadPicsUrl");
            if (uploadPicStr != null && !uploadPicStr.equals("")) {
                // The cache holds the pictures as one comma-joined string; for example
                // "a.jpg,b.jpg" becomes two entries in uploadPics.
                String[] uploadUriStr = uploadPicStr.split(",");
                for (String aUploadUriStr : uploadUriStr) {
                    DraftState.getInstance().getUploadPics().add(aUploadUriStr);
                }
            }

            // Pictures already uploaded are split the same way into qiniuPics.
            String qiniuPicStr = obj.getString("qiniuPicsUrl");
            if (qiniuPicStr != null && !qiniuPicStr.equals("")) {
                String[] qinPicsStr = qiniuPicStr.split(",");
                for (String aQinPicsStr : qinPicsStr) {
                    DraftState.getInstance().getQiniuPics().add(aQinPicsStr);
                }
            }

            String contentStr = obj.getString("content");
            String circleTagsStr = obj.getString("selectTags");
            DraftState.getInstance().setContent(contentStr);

            // selectTags is passed on as the raw string from the cache, without parsing it.
            DraftState.getInstance().setSelectTags(circleTagsStr);

            // 准备开始发布
            DraftState.getInstance().publish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 更新进度百分比
    private void updateProgress(String obj) {
        try {
            JSONObject js = new JSONObject(obj);
            // The saved "percent" must be an int for getInt; for example 40 sets the bar and
            // DraftState both to 40. On bad JSON the bar keeps its current value.
            int setProc = js.getInt("percent");
            progressBar.setProgress(setProc);
            DraftState.getInstance().setPercent(setProc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Subscribe
    @Override
    public void onEvent(EventMessage event) {
        event.getType();
        // Only this key is handled, and any failure while casting or inserting is turned into a
        // toast.
        if ("publishCommentBean".equals(event.getKey())) { // 发布家园
            try {
                SquareBean square = (SquareBean) event.getData();
                addSquare(square);
            } catch (Exception e) {
                TrStatic.showToastMessage("发生了什么错误，记得告诉客服哦。");
            }
        }
    }



}
