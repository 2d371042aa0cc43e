/*
 * Shows one circle's post feed under a header describing the circle, and handles following the
 * circle and a failed-publish draft. initView reads the circle id and detail type from the
 * arguments and builds the header and draft bar through initViews. It then gives a list request to
 * SquareListPresenter and attaches the header. loadDetail, run on every resume, fills the header
 * and wires the follow button; follow and unfollow call the server, redraw the button, post event
 * 10001 to the host activity and reload the detail. The failed draft lives in AppConfig.cacheDao
 * under TrStatic.failedCircleKey(), and republish and cancelPublish restore or clear it.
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
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.view.SquareWidthImageView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import cache.PublishDraftRequest;
import app.player.SquareListPresenter;
import app.draft.DraftState;
import app.server.ActivityManager;

public class FamilyCircleFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Inflated in initViews with no parent and added as the list header in initView; loadDetail
     * and updateFollowState return early while it is null.
     */
    public View headerView;
    private WrapRecyclerView recyclerView;
    public SquareListPresenter squareAdapter;
    /**
     * Fixed starting value sent as lastCreateTime with both the list request and the detail
     * request; nothing in this class changes it.
     */
    long lastCreateTime = 1642990058354L;
    RefreshLayout refreshLayout;

    /**
     * Read from the "listByuuid" argument; any non-null value hides the title bar.
     */
    private String listUuid = null;
    private BaseActivity hostActivity = null;

    /**
     * Sent as secondCategoryMId for the list, as mId for the detail, and passed to the publish
     * screen.
     */
    public String circleId = "";
    public String detailType = "";

    public ImageView republishButton;
    public ImageView cancelButton;
    LinearLayout writeLayout, backLayout;
    private LoadingPopupView loadingPopup;
    /**
     * Null until the first loadDetail succeeds; follow, unfollow and the write button read its id
     * and name.
     */
    private SuperBean detailBean;
    public SuperButton followButton;

    private RelativeLayout failedLayout;
    private ProgressBar progressBar;

    private TextView hintText;
    private ProgressBar loadingBar;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    List<SquareBean> squareBeans = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Must run before initViews and the findViewById calls below, which look up views in this
        // layout.
        setContentLayout(R.layout.fragment_square_for_zhoubian);
        hostActivity = (BaseActivity) getActivity();

        // Without arguments the fields keep their defaults, so the requests send empty values. If
        // arguments exist but lack a key, the field becomes null, and the "" + concatenation below
        // then sends the text "null".
        if (getArguments() != null) {
            listUuid = getArguments().getString("listByuuid");
            circleId = getArguments().getString("mId");
            detailType = getArguments().getString("detailType");
        }
        if (listUuid != null) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
        // Created before any request so that loadDetail's onFinished can dismiss it.
        loadingPopup = TrStatic.createLoading(getActivity());
        // initViews creates headerView, which the addHeaderView call at the end of this method
        // depends on.
        initViews();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The presenter owns the list data; addSquare later edits its squares list and adapter
        // directly.
        squareAdapter = new SquareListPresenter(getActivity(), this, recyclerView, refreshLayout);
        // The list request is built once here, and the presenter sends it when start() is called.
        RequestParams params = newRequest(TrStatic.baseUrl + "/kanxiSquareList");
        params.addQueryStringParameter("lastCreateTime", "" + lastCreateTime);
        params.addQueryStringParameter("secondCategoryMId", "" + circleId);
        params.addQueryStringParameter("detailType", "" + detailType);
        squareAdapter.setRequestParams(params);
        squareAdapter.start();

        recyclerView.addHeaderView(headerView);
    }


    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();
        // Drops any pending message with what == 1 so the handler does not update the hint views
        // after the fragment pauses.
        handler.removeMessages(1);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hintText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        // The header is reloaded on every resume, so a follow state changed elsewhere shows up
        // when the user returns.
        loadDetail();
    }

    //评论后本地更新列表
    public void addSquare(SquareBean bean) {
        // A null bean is ignored. Otherwise the post goes to index 0 of the presenter's list, and
        // the whole list is handed back to the adapter.
        if (bean != null) {
            squareAdapter.squares.add(0, bean);
            squareAdapter.adapter.setData(squareAdapter.squares);
        }
    }

    //根据关注状态更新按钮
    public void updateFollowState(int hasguanzhu) {
        // A value of 1 draws the outlined white "followed" style, and any other value, including
        // 0, draws the filled red "follow" style. The value is stored as the button's tag, which
        // the click listener set in loadDetail reads to choose between unfollow and follow.
        if (headerView == null) {
            return;
        }
        followButton = headerView.findViewById(R.id.guanzhu);
        if (hasguanzhu == 1) {

            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgrey));
            followButton.setShapeSolidColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            followButton.setText("已关注");
            followButton.setUseShape();
            followButton.setTag(hasguanzhu);
        } else {
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            followButton.setShapeSolidColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorNormalColor(getResources().getColor(R.color.light_red));
            followButton.setShapeSelectorPressedColor(getResources().getColor(R.color.light_red));
            followButton.setShapeStrokeColor(getResources().getColor(R.color.light_red));
            followButton.setText("关注");
            followButton.setUseShape();
            followButton.setTag(hasguanzhu);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //取消关注
    public void unfollow() {
        // Needs detailBean to be loaded, because its mId is sent as friendUuid. The button shows
        // "..." while the request runs, and an error redraws the followed style.
        followButton.setText("...");
        RequestParams params = TrStatic.createRequest("/delGuanzhuCategory");
        params.addQueryStringParameter("friendUuid", detailBean.getmId());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int flag) {
                if (flag == 2) {
                    // The reply counts as success only when flag is 2 and its typeCode is 1.
                    ResultBean resultBean = JsonParser.fromJson(result, Category.class);
                    if (resultBean.getTypeCode() == 1) {
                        TrStatic.showToast("已取消关注");
                        updateFollowState(0);
                    } else {
                        followButton.setText("已关注");
                    }
                    // Runs after both outcomes of the flag-2 branch, so the host is notified and
                    // the header is reloaded even when the server refuses.
                    hostActivity.postEvent(10001);
                    loadDetail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                updateFollowState(1);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //加载详情
    public void loadDetail() {
        // Sends the same lastCreateTime, circle id and detail type as the list request.
        RequestParams params = newRequest("/getKanxiDetail");
        params.addQueryStringParameter("lastCreateTime", "" + lastCreateTime);
        params.addQueryStringParameter("mId", "" + circleId);
        params.addQueryStringParameter("detailType", "" + detailType);
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int flag) {
                ResultBean resultBean = JsonParser.fromJson(result, SuperBean.class);
                // detailBean is stored before the header check, so the write button and the follow
                // calls can use it even when there is no header.
                detailBean = (SuperBean) resultBean.getData();
                if (headerView == null) {
                    return;
                }
                SquareWidthImageView imageView = headerView.findViewById(R.id.title_img);
                TextView title = headerView.findViewById(R.id.item_title);
                TextView intro = headerView.findViewById(R.id.intro);
                followButton = headerView.findViewById(R.id.guanzhu);

                TrStatic.loadImage(imageView, detailBean.getCoverImg(), getContext());
                TrStatic.setTextSafe(title, detailBean.getName());
                TrStatic.setTextSafe(intro, detailBean.getSummary());
                // updateFollowState sets the button tag before the click listener below can read
                // it.
                updateFollowState(detailBean.getHasGuanzhu());

                // The button is hidden each time the detail loads, while its click listener is
                // still set.
                followButton.setVisibility(View.GONE);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the last value given to updateFollowState. A value of 1
                        // means followed, so a tap unfollows; any other value follows.
                        if ((int) followButton.getTag() == 1) {
                            unfollow();
                        } else {
                            follow();
                        }

                    }
                });
            }

            @Override
            public void onFinished() {
                // Ends the pull-to-refresh and load-more animations and dismisses the loading
                // popup.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loadingPopup.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });


    }

    @Override
    public void onClick(View v) {

        // Routes taps from the republish and cancel buttons to their handlers; other view ids are
        // ignored.
        int viewId = v.getId();
        if (viewId == R.id.republish_circle_btn) {
            republish();

        } else if (viewId == R.id.cancel_circle_btn) {
            cancelPublish();

        }
    }

    @Override
    @Subscribe
    public void onEvent(EventMessage event) {
        event.getTag();

        // Only events tagged "publishCommentBean" are handled, and their data must be a
        // SquareBean. A failed cast, or any other exception while inserting, shows a generic error
        // toast.
        if ("publishCommentBean".equals(event.getTag())) {
            try {
                addSquare((SquareBean) event.getData());
            } catch (Exception e) {
                TrStatic.showToast("发生了什么错误，记得告诉客服哦。");
            }
        }

    }


    //关注该圈子
    public void follow() {

        // Works like unfollow in reverse. On flag 2 with typeCode 1 the button switches to the
        // followed style, and otherwise it shows the not-followed text. Event 10001 is then posted
        // and the header reloaded.
        followButton.setText("...");
        RequestParams params = TrStatic.createRequest("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid", detailBean.getmId());
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int flag) {
                if (flag == 2) {
                    ResultBean resultBean = JsonParser.fromJson(result, Category.class);
                    if (resultBean.getTypeCode() == 1) {
                        TrStatic.showToast("关注成功");
                        updateFollowState(1);
                    } else {
                        followButton.setText("未关注");

                    }
                    hostActivity.postEvent(10001);
                    loadDetail();
                }
            }

            @Override
            public void onFinished() {
                // Also stops the list's refresh and load-more animations.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }


    /**
     * Creates the header, binds the draft bar and the title buttons, and shows the draft bar only
     * when a failed draft is cached.
     */
    public void initViews() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.quanzi_header_view, null);
        failedLayout = findViewById(R.id.failed_circle_lay);
        republishButton = findViewById(R.id.republish_circle_btn);
        cancelButton = findViewById(R.id.cancel_circle_btn);
        progressBar = findViewById(R.id.progress_bar);

        writeLayout = findViewById(R.id.write);
        backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity that ActivityManager reports as being on top.
                ActivityManager.getInstance().getTopActivity().finish();
            }
        });

        writeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断当前是否有在发帖子
                if (DraftState.getInstance().isPublishing()) {
                    TrStatic.showToastOn(getContext(), "家园发布中，请稍后再试");
                    return;
                }
                String draftJson = AppConfig.cacheDao.getValue(TrStatic.failedCircleKey());
                if (draftJson != null && !draftJson.equals("")) {
                    //先取消或者重试
                    TrStatic.showToastOn(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }

                // The checks run in order: publish in progress, leftover failed draft, login, then
                // a loaded detailBean. If the detail has not loaded yet, it is requested again and
                // the tap is dropped.
                if (TrStatic.checkLogin(true)) {
                    if (detailBean == null) {
                        TrStatic.showToastOn(getContext(), "加载中，请稍后再试");
                        loadDetail();
                        return;
                    }
                    // The publish screen receives the circle id and name and is asked to let the
                    // user pick tags. It is started from the host activity with request code 3302,
                    // so the result goes to that activity.
                    Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mId", circleId);
                    bundle.putString("title", detailBean.getName());
                    bundle.putBoolean("needSelectTag", true);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 3302);

                }

            }
        });


        republishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                republish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPublish();

            }
        });

        //ui的初始化
        String draftJson = AppConfig.cacheDao.getValue(TrStatic.failedCircleKey());
        // An empty string counts as no draft; cancelPublish saves exactly that value.
        if (draftJson != null && !draftJson.equals("")) {
            failedLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Shows the draft's stored percent on the progress bar.
            updateProgress(draftJson);
        } else {
            failedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    //取消发布
    private void cancelPublish() {
        // Hides the draft bar, resets the progress to 0, and clears the percent and the three
        // picture lists in DraftState. Saving an empty string under the failed-draft key makes the
        // write listener and initViews treat the draft as gone.
        failedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        //重置上传的图片
        DraftState.getInstance().setPercent(0);
        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getCachedPics().clear();

        //重置草稿
        PublishDraftRequest req = new PublishDraftRequest(TrStatic.failedCircleKey(), "");
        AppConfig.cacheDao.save(req);

    }

    //从草稿恢复并重新发布
    private void republish() {

        // Reads the cached draft, hides the draft bar, and rebuilds DraftState from it. The
        // comma-separated uploadPicsUrl and qiniuPicsUrl fields refill the picture lists, and
        // content and selectTags are copied in before DraftState.save().
        String draftJson = AppConfig.cacheDao.getValue(TrStatic.failedCircleKey());
        failedLayout.setVisibility(View.GONE);
        //重置上传的图片
        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getCachedPics().clear();
        try {
            // getString throws JSONException when a key is missing, so a draft without one of the
            // four keys stops at that point. Lists already filled stay in DraftState, and save()
            // is not called.
            JSONObject draftDic = new JSONObject(draftJson);
            String uploadPicsUrl = draftDic.getString("uploadPicsUrl");
            if (uploadPicsUrl != null && !uploadPicsUrl.equals("")) {
                // For example, "a.jpg,b.jpg" adds two entries. split drops trailing empty strings,
                // so "a.jpg," adds only one.
                String[] uploadPics = uploadPicsUrl.split(",");
                for (String pic : uploadPics) {
                    DraftState.getInstance().getUploadPics().add(pic);
                }
            }
            String qiniuPicsUrl = draftDic.getString("qiniuPicsUrl");
            if (qiniuPicsUrl != null && !qiniuPicsUrl.equals("")) {
                String[] qiniupics = qiniuPicsUrl.split(",");
                for (String pic : qiniupics) {
                    DraftState.getInstance().getQiniuPics().add(pic);
                }
            }
            String content = draftDic.getString("content");
            String selectTags = draftDic.getString("selectTags");
            DraftState.getInstance().setContent(content);
            DraftState.getInstance().setSelectTags(selectTags);
            DraftState.getInstance().save();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //更新进度
    private void updateProgress(String draftJson) {
        // Reads the integer percent field, shows it on the progress bar and copies it into
        // DraftState. A malformed draft or a missing or non-numeric percent leaves both unchanged.
        JSONObject draftDic = null;
        try {
            draftDic = new JSONObject(draftJson);
            int percent = draftDic.getInt("percent");
            progressBar.setProgress(percent);
            DraftState.getInstance().setPercent(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
