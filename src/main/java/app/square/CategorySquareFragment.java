/*
 * Shows the post list for one category under a header with its cover, name, summary and follow
 * button, and lets the user start or resume publishing a post. initView reads the arguments,
 * builds the header and starts a SquareListPresenter on the category list request. Each resume
 * calls loadDetail, which fills the header and points the follow button at follow or unfollow;
 * both of those post event 10001 and reload the detail. A failed publish is kept as JSON in
 * AppConfig.cacheDao under TrStatic.failedCircleKey(), and the header, restoreDraft and
 * clearPublishDraft act on that record together with the shared DraftState singleton.
 */
package app.square;

import androidx.core.content.ContextCompat;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareWidthImageView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import app.player.SquareListPresenter;
import app.server.ActivityManager;
import app.draft.DraftState;
import cache.PublishDraftRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import floatwindow.FloatWindow;
import floatenums.SidePattern;
import floatinterfaces.OnInvokeView;
import floatinterfaces.OnFloatCallbacks;

public class CategorySquareFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public ImageView republishButton;
    public ImageView cancelButton;
    LinearLayout writeButton;
    LinearLayout backButton;
    /**
     * Fixed value sent as lastCreateTime in both the list request and the detail request; nothing
     * in this class changes it.
     */
    long lastCreateTime = 1642990058354L;
    /**
     * Set from the arguments in initView and sent as the category id to the list, detail and
     * publish requests.
     */
    public String mId = "";
    public String detailType = "";
    /**
     * Compared with the data of event 10016 to show or hide the floating button. If arguments
     * exist but hold no "position" key, Bundle.getInt returns 0, so the -1 default no longer
     * applies.
     */
    public int position = -1;
    private TextView  emptyView;
    private RelativeLayout failedLayout;
    RefreshLayout refreshLayout;
    public  SquareListPresenter adapter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            emptyView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    /**
     * Non-null only when the arguments carry "listByuuid"; initView then hides the title bar.
     */
    private String listUuid = null;
    private WrapRecyclerView recyclerView;
    /**
     * Filled by loadDetail. follow and unfollow read its mId, so they depend on a detail response
     * having arrived first.
     */
    private SuperBean detailBean;
    private ProgressBar progressBar;
    private BaseActivity parentActivity = null;

    public CategorySquareFragment() {
        new ArrayList<>();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    /**
     * Drops the failed publish. It hides the failure row and the bar, resets progress in both the
     * bar and DraftState, and empties the three DraftState lists. It then overwrites the cached
     * record with an empty string, which openPublish and initHeader both treat as no failed
     * publish.
     */
    private void clearPublishDraft() {
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        DraftState.getInstance().setProgress(0);
        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getTags().clear();
        AppConfig.cacheDao.save(new PublishDraftRequest(TrStatic. failedCircleKey(), ""));

    }

    /**
     * Builds the draggable floating window that holds the write entry; tapping tvOpenMain runs
     * openPublish. The tag "GcwDamaQuanziFragment" is the handle onMessage uses to show or hide
     * this same window.
     */
    private void showPublishPopup() {
        FloatWindow.with(attachedActivity).setLayout(R.layout.write_circle, new OnInvokeView() {
            @Override public void invoke(View holder) {
                holder.findViewById(R.id.tvOpenMain).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        openPublish();
                    }
                });
            }
        })
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag("GcwDamaQuanziFragment")
                .setDragEnable(true)
                .hasEditText(false)

                .setGravity(Gravity.END | Gravity.BOTTOM, -20, -100)
                .setMatchParent(false, false)
                .setAnimator(null)
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void touchEvent(View draggableContainer, MotionEvent event) {

                    }

                    @Override
                    public void drag(View draggableContainer, MotionEvent event) {

                    }

                    @Override
                    public void dragEnd(View draggableContainer) {

                    }

                    @Override
                    public void hide(View draggableContainer) {

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void createdResult(boolean left, String corner, View dragView) {

                    }

                    @Override
                    public void show(View draggableContainer) {

                    }
                })
                .show();
    }

    /**
     * Loads the cached failed publish back into DraftState for another attempt. The failure row is
     * hidden and the three lists are cleared first, so items from an earlier draft do not mix in.
     */
    private void restoreDraft() {
        String jsonData = AppConfig.cacheDao.getValue(TrStatic. failedCircleKey());

        failedLayout.setVisibility(View.GONE);
        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getTags().clear();
        try {
            // JSONObject.getString throws when a key is missing. Lists filled before that point
            // stay filled, and content and tags are not set.
            JSONObject object = new JSONObject(jsonData);
            String uploadPics = object.getString("uploadPicsUrl");
            if (uploadPics != null && !uploadPics.equals("")) {
                // A comma-joined string such as "a.jpg,b.jpg" gives two items. String.split drops
                // trailing empty pieces, but a doubled comma yields an empty item in the middle.
                String[] pics = uploadPics.split(",");
                for (String item : pics) {
                    DraftState.getInstance().getUploadPics().add(item);
                }
            }
            String qiniuPics = object.getString("qiniuPicsUrl");
            if (qiniuPics != null && !qiniuPics.equals("")) {
                String[] pics = qiniuPics.split(",");
                for (String item : pics) {
                    DraftState.getInstance().getQiniuPics().add(item);
                }
            }
            String content = object.getString("content");
            String selectTags = object.getString("selectTags");
            DraftState.getInstance().setContent(content);
            DraftState.getInstance().setSelectTags(selectTags);
            // Saved only after every field is set. The cached failed record is left as it is; only
            // clearPublishDraft overwrites it.
            DraftState.getInstance().save();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "percent" from the cached JSON, for example {"percent":40}, and sets both the bar and
     * DraftState to 40. If the key is missing or not numeric, the exception is caught and both
     * keep their earlier values.
     */
    private void updateProgress(String jsonData) {
        try {
            JSONObject object = new JSONObject(jsonData);
            int percent = object.getInt("percent");
            progressBar.setProgress(percent);
            DraftState.getInstance().setProgress(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Set before super.initView so the value is already in place during the base call.
        lazyLoad = true;
        super.initView(savedInstanceState);
        setContentLayout(R.layout.fragment_square_for_gcw);
        // Cast to BaseActivity; unfollow and follow post events through it.
        parentActivity = (BaseActivity) getActivity();
        showPublishPopup();

        if (getArguments() != null) {
            listUuid = getArguments().getString("listByuuid");
            mId = getArguments().getString("mId");
            position = getArguments().getInt("position");
            detailType = getArguments().getString("detailType");
        }
        if (listUuid != null) {
            findView(R.id.title_layout).setVisibility(View.GONE);
        }
        // Kept in a field because loadDetail's onFinished dismisses it. initView must therefore
        // run before the first resume triggers loadDetail.
        loadingPopup = TrStatic.createLoading(getActivity());

        // Runs before the presenter is built so headerView exists when it is added to the list
        // below.
        initHeader();
        recyclerView = findView(R.id.recyclerView);
        recyclerView = findView(R.id.recyclerView);
        refreshLayout = findView(R.id.refreshLayout);
        adapter = new SquareListPresenter(getActivity(), this, recyclerView, refreshLayout);
        // The list request carries the fixed lastCreateTime, the category mId and detailType.
        // String concatenation turns a null id into the text "null".
        RequestParams params = buildParams(TrStatic.apiUrl + "/kanxiSquareList");
        params.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        params.addQueryStringParameter("secondCategoryMId", mId + "");
        params.addQueryStringParameter("detailType", detailType + "");
        adapter.setRequestParams(params);

        adapter.start();
        recyclerView.addHeaderView(headerView);

    }



    private LoadingPopupView loadingPopup;
    private ProgressBar loadingBar;
    @Override
    protected void onViewDestroy() {
        super.onViewDestroy();
        // Removes pending messages whose what is 1 so they cannot reach views after the view is
        // destroyed.
        handler.removeMessages(1);
    }

    @Override
    protected void onViewStop() {
        super.onViewStop();
    }

    @Override
    protected void onViewResume() {
        super.onViewResume();
        // The detail is fetched again on every resume, so the header and follow state refresh
        // after returning from other screens.
        loadDetail();
    }

    /**
     * A non-null post goes to index 0 of the presenter's list, and the whole list is handed back
     * to the adapter; null is ignored.
     */
    public void addSquare(SquareBean squareBean) {

        if (squareBean != null) {
            adapter.squares.add(0, squareBean);
            adapter.adapter.setData( adapter.squares);
        }
    }

    @Override
    public void onMessage(EventMessage event) {
        // the floating publish button follows the selected position
        if (event.getType() != null)
        if (event.getType().intValue() == 10016) {
            // Event 10016 carries a position. Only the fragment whose position matches shows the
            // shared floating window; every other fragment hides it.
            if (((Integer) event.getData()) == position) {
                FloatWindow.show("GcwDamaQuanziFragment");
            } else {
                FloatWindow.hide("GcwDamaQuanziFragment");
            }
        }
        // A newly published post arrives under this key. A failed cast or insert shows a toast
        // instead of crashing.
        if ("publishCommentBean".equals(event.getKey())) {
            try {
                addSquare((SquareBean) event.getData());
            } catch (Exception e) {
                TrStatic.showToastMessage("发生了什么错误，记得告诉客服哦。");
            }
        }
        // Calls the base handler after local handling, so both see each event.
        super.onMessage(event);
    }

    public View headerView;
    public SuperButton followButton;
    /**
     * Restyles the header's follow button from the server flag. 1 gives the white, grey-outlined
     * "已关注" look; any other value, for example 0, gives the red "关注" look. It returns early when
     * the header is not built yet.
     */
    public void updateFollowButton(int hasGuanzhu) {
        if (headerView == null) return;
        followButton = headerView.findViewById(R.id.guanzhu);
        if(hasGuanzhu == 1){
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgrey));
            followButton.setShapeSolidColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            followButton.setText("已关注");
            followButton.setUseShape();
            // The tag stores the flag so the click listener set in loadDetail can choose follow or
            // unfollow without another request.
            followButton.setTag((Integer)hasGuanzhu);
        }else{
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            followButton.setShapeSolidColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.light_red));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.light_red));
            followButton.setText("关注");
            followButton.setUseShape();
            followButton.setTag((Integer)hasGuanzhu);
        }

    }
    /**
     * Shows "..." and sends the unfollow request for the loaded category's mId.
     */
    public void unfollow(){
        followButton.setText("...");
        RequestParams p = TrStatic.createRequest("/delGuanzhuCategory");
        p.addQueryStringParameter("friendUuid", detailBean.getmId());
        TrStatic.requestGet(p, new TrStatic.HttpCallback() {
            @Override public void onSuccess(String result, int length) {
                // Acts only when the callback's length argument is 2; otherwise the button keeps
                // the "..." text.
                if (length == 2) {
                    ResultBean ss = JsonParser.parse(result, Category.class);
                    if (ss.getTypeCode() == 1) {
                        TrStatic.showToastMessage("已取消关注");
                        updateFollowButton(0);
                    } else {
                        followButton.setText("已关注");
                    }
                    // Runs whether or not typeCode was 1. The event is posted and the detail is
                    // reloaded, which restyles the button from the server's flag.
                    parentActivity.postEvent(10001);
                    loadDetail();
                }
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override public void onCancelled(Callback.CancelledException cex) {

            }

            @Override public void onFinished() {

            }
        });
    }
    /**
     * Opens the publish screen only after three checks. A publish already in progress, or a cached
     * failed publish, shows a toast and stops. A failed login check opens nothing. The title falls
     * back to "" when the detail has not loaded yet.
     */
    public void openPublish() {

        boolean publishing = DraftState.getInstance().isPublishing();
        if (publishing) {
            TrStatic.showToastOn(getContext(), "家园发布中，请稍后再试");
            return;
        }
        String failedData = AppConfig.cacheDao.getValue(TrStatic. failedCircleKey());
        if (failedData != null && !failedData.equals("")) {
            TrStatic.showToastOn(getContext(), "有家园发布失败，请重试或取消");
        } else {
            boolean isLogin = TrStatic.checkLogin(true);
            if (isLogin) {
                Intent i = new Intent(getContext(), PublichCircleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mId", mId);
                bundle.putString("title", detailBean != null ? detailBean.getName() : "");
                bundle.putBoolean("needSelectTag", true);
                i.putExtras(bundle);
                // Started on the hosting activity, so result code 3302 is delivered to that
                // activity's onActivityResult.
                getActivity().startActivityForResult(i, 3302);
            }
        }
    }
    /**
     * Fetches the category detail and fills the header from it.
     */
    public void loadDetail() {
        RequestParams p = buildParams( "/getGCWzhongleiDetail");
        p.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        p.addQueryStringParameter("mId", mId + "");
        p.addQueryStringParameter("detailType", detailType + "");
        TrStatic.requestGet(p, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int length) {

                ResultBean s = JsonParser.parse(result, SuperBean.class);
                // Stored before the headerView check so follow and unfollow have an mId even when
                // the header is missing.
                detailBean = (SuperBean) s.getData();
                if(headerView == null) return;
                SquareWidthImageView titleImage = headerView.findViewById(R.id.title_img);
                TextView name = headerView.findViewById(R.id.item_title);
                TextView intro = headerView.findViewById(R.id.intro);
                followButton = headerView.findViewById(R.id.guanzhu);

                TrStatic.loadImage(  titleImage, detailBean.getCoverImg() ,getContext());

                TrStatic.setTextSafe(  name, detailBean.getName());
                TrStatic.setTextSafe(  intro, detailBean.getSummary());
                updateFollowButton(detailBean.getHasGuanzhu());
                // The button is styled and then hidden. Its listener below still reads the tag set
                // by updateFollowButton.
                followButton.setVisibility(View.GONE);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Unboxes the tag stored by updateFollowButton: 1 means already followed,
                        // so a tap unfollows.
                        if((int) followButton.getTag() == 1){
                            unfollow();
                        }else{
                            follow();
                        }
                    }
                });

            }

            public void onError(Throwable ex, boolean isOnCallback) {

            }

            // Runs after success or failure. It ends any pull-to-refresh or load-more animation
            // and closes the loading popup created in initView.
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loadingPopup.dismiss();
            }

            public void onCancelled(Callback.CancelledException cex) {

            }

        });
    }

    /**
     * Mirror of unfollow. It shows "...", sends the follow request for the loaded mId, and on
     * length 2 posts event 10001 and reloads the detail.
     */
    public void follow(){
        followButton.setText("...");
        RequestParams p = TrStatic.createRequest("/guanzhuCategory");
        p.addQueryStringParameter("friendUuid", detailBean.getmId());
        TrStatic.requestGet(p, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int length) {
                if (length == 2) {
                    ResultBean ss = JsonParser.parse(result, Category.class);
                    if (ss.getTypeCode() == 1) {
                        TrStatic.showToastMessage("关注成功");
                        updateFollowButton(1);
                    } else {
                        followButton.setText("未关注");
                    }
                    parentActivity.postEvent(10001);
                    loadDetail();
                }
            }
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            // Ends the refresh and load-more animations but leaves the loading popup open.
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }
            public void onCancelled(Callback.CancelledException cex) {

            }

        });
    }
    /**
     * Inflates headerView with no parent so the list can take it as a header. The failure row, bar
     * and buttons are looked up in the fragment's own layout through findView, not in headerView.
     */
    public void initHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.quanzi_header_view, null);
        failedLayout = findView(R.id.failed_circle_lay);
        republishButton = findView(R.id.republish_circle_btn);
        cancelButton = findView(R.id.cancel_circle_btn);
        progressBar = findView(R.id.progress_bar);
        writeButton = findView(R.id.write);
        backButton = findView(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes whichever activity ActivityManager reports as current, not necessarily
                // this fragment's host.
                ActivityManager.getInstance().currentActivity().finish();
            }
        });
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        republishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreDraft();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPublishDraft();
            }
        });
        // An empty or null cached record counts as no failed publish. Otherwise the failure row
        // and bar are shown and the bar is set from the saved percent.
        String jsonData = AppConfig.cacheDao.getValue(TrStatic. failedCircleKey());
        if (jsonData == null || jsonData.equals("")) {
            failedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            failedLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            updateProgress(jsonData);
        }
    }
    /**
     * Dispatches by view id to the same actions as the listeners set in initHeader; other ids do
     * nothing.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.republish_circle_btn) {
            restoreDraft();
        } else if (id == R.id.cancel_circle_btn) {
            clearPublishDraft();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


}
