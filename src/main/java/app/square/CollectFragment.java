/*
 * Shows the user's collected posts in a SquareListPresenter list, with an empty hint when there
 * are none. initView sets the title, hides the write button, reads the arguments and starts the
 * list request. The write listener still holds the publish entry, guarded like the category
 * screen. A failed publish cached in AppConfig.cacheDao under TrStatic.failedCircleKey() drives
 * the failure row, and the republish and cancel buttons restore it into or clear it from the
 * shared DraftState singleton. Posts received through the event bus under "publishCommentBean" are
 * added to the top of the list.
 */
package app.square;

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

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import app.player.SquareListPresenter;
import app.server.ActivityManager;
import app.draft.DraftState;
import cache.PublishDraftRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class CollectFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public ImageView republishButton;
    public ImageView cancelButton;
    LinearLayout writeButton;
    LinearLayout backButton;
    /**
     * Fixed value sent as lastCreateTime in the list request; nothing here changes it.
     */
    long lastCreateTime = 1642990058354L;
    /**
     * Taken from the "mId" argument. It is sent as secondCategoryMId and passed as mId to the
     * publish screen.
     */
    public String secondCategoryId = "";
    public String detailType = "";
    private TextView  emptyView;
    private RelativeLayout failedLayout;
    RefreshLayout refreshLayout;
    public  SquareListPresenter squareListPresenter;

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
    private SuperBean detailBean;
    private ProgressBar progressBar;

    public CollectFragment() {
        new ArrayList<>();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    /**
     * Resets the bar, DraftState progress and the three DraftState lists. It then saves an empty
     * string under the failed key, which the write guard and initHeader treat as no failed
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
     * Clears the DraftState lists, then refills them from the cached JSON. A missing key makes
     * getString throw after earlier lists are already filled; the exception is caught and printed.
     * The cached record itself is left in place.
     */
    private void restoreDraft() {
        String jsonData = AppConfig.cacheDao.getValue(TrStatic. failedCircleKey());

        failedLayout.setVisibility(View.GONE);
        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getTags().clear();
        try {
            JSONObject object = new JSONObject(jsonData);
            String uploadPics = object.getString("uploadPicsUrl");
            if (uploadPics != null && !uploadPics.equals("")) {
                // For example, "a.jpg,b.jpg" becomes two items; trailing empty pieces are dropped
                // by String.split.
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
            DraftState.getInstance().save();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the bar and DraftState to the cached "percent", for example 40 from {"percent":40}. A
     * missing or non-numeric value leaves both unchanged.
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
    public void initHeader() {
        // This header view is only a local and is not attached to the list; the controls below
        // come from the fragment layout through findView.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.quanzi_header_view, null);
        failedLayout = findView(R.id.failed_circle_lay);
        republishButton = findView(R.id.republish_circle_btn);
        cancelButton = findView(R.id.cancel_circle_btn);
        progressBar = findView(R.id.progress_bar);
        writeButton = findView(R.id.write);
        backButton = findView(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().currentActivity().finish();
            }
        });
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order. A publish in progress stops with a toast, a cached
                // failed publish stops with a toast, and only a logged-in user reaches the publish
                // screen.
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
                        bundle.putString("mId", secondCategoryId);
                        // Falls back to an empty title when detailBean is null.
                        bundle.putString("title", detailBean != null ? detailBean.getName() : "");
                        bundle.putBoolean("needSelectTag", true);
                        i.putExtras(bundle);
                        // Started on the hosting activity, so request code 3302 comes back to that
                        // activity.
                        getActivity().startActivityForResult(i, 3302);
                    }
                }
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
        // Null or empty means no failed publish, and the row and bar stay hidden. Otherwise both
        // are shown and the bar takes the saved percent.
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



    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentLayout(R.layout.fragment_square_for_zhoubian);
        BaseActivity activity = (BaseActivity) getActivity();
        findTextView(R.id.title).setText("我的收藏");
        // INVISIBLE keeps the write button's space in the layout while hiding it.
        findLayout(R.id.write).setVisibility(View.INVISIBLE);
        if (getArguments() != null) {
            listUuid = getArguments().getString("listByuuid");
            secondCategoryId = getArguments().getString("mId");
            detailType = getArguments().getString("detailType");
        }
        if (listUuid != null) {
            findView(R.id.title_layout).setVisibility(View.GONE);
        }
        TrStatic.createLoading(getActivity());

        // The failure row and buttons are wired before the list starts loading.
        initHeader();
        recyclerView = findView(R.id.recyclerView);
        recyclerView = findView(R.id.recyclerView);
        refreshLayout = findView(R.id.refreshLayout);
        squareListPresenter = new SquareListPresenter(getActivity(), this, recyclerView, refreshLayout);
        // Set before start so the hint is already in place for the first result.
        squareListPresenter.emptyHint = "你还没有收藏任何广场动态";
        // The list request carries the fixed lastCreateTime, the category id and detailType; a
        // null id becomes the text "null".
        RequestParams params = buildParams(TrStatic.apiUrl + "/collectSquareList");
        params.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        params.addQueryStringParameter("secondCategoryMId", secondCategoryId + "");
        params.addQueryStringParameter("detailType", detailType + "");
        squareListPresenter.setRequestParams(params);

        squareListPresenter.start();

    }



    private ProgressBar loadingBar;
    @Override
    protected void onViewDestroy() {
        super.onViewDestroy();
        // Removes pending messages whose what is 1 so none reach the views after they are
        // destroyed.
        handler.removeMessages(1);
    }

    @Override
    protected void onViewResume() {
        super.onViewResume();

    }

    /**
     * A non-null post goes to index 0 and the full list is handed back to the adapter; null is
     * ignored.
     */
    public void addSquare(SquareBean squareBean) {

        if (squareBean != null) {
            squareListPresenter.squares.add(0, squareBean);
            squareListPresenter.adapter.setData( squareListPresenter.squares);
        }
    }
    @Override
    @Subscribe
    public void onEvent(EventMessage event) {
        event.getKey();
        if("publishCommentBean".equals(event.getKey())){
            try {
                addSquare((SquareBean) event.getData());
            }catch (Exception e){
                TrStatic.showToastMessage("发生了什么错误，记得告诉客服哦。");
            }
        }
    }

    /**
     * Dispatches by view id to restore or clear the failed publish; other ids do nothing.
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
