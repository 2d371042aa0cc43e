/*
 * Shows the general square feed with a banner and a paged list from SquareListPresenter,
 * optionally under a title passed as an argument. The write button checks the OS version, a
 * publish in progress, a pending failed draft and login. It then either routes an intent through
 * ActionRouter when sourceType is "6" or opens the publish screen directly. A failed draft cached
 * under failedCircleKey drives a retry bar that republish and clearCircle act on, and newly
 * published posts arrive as events and go to the top of the list.
 */
package app.square;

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

import com.example.threelibrary.R;
import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.example.threelibrary.AppConfig;
import com.youth.banner.Banner;

import java.util.Arrays;

import app.draft.DraftState;
import app.player.SquareListPresenter;
import cache.PublishDraftRequest;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public RefreshLayout refreshLayout;
    public WrapRecyclerView recyclerView;
    public SquareListPresenter squareAdapter;
    LinearLayout writeButton;
    private ProgressBar loadingView;
    private TextView emptyView;

    /**
     * Optional title argument; when it is non-empty it is written into the title view and bound
     * through TrStatic.bindTextView.
     */
    private String title = null;
    public ImageView republishButton;
    public ImageView cancelButton;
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
     * Resets the retry bar, the DraftState progress and the picture lists. It then stores an empty
     * string under failedCircleKey, which the null-or-empty checks in initViews and the write
     * button read as no pending failure.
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
     * Clears the DraftState picture lists, refills them from the comma-separated fields of the
     * cached draft, restores content and tags, and calls startPublish. If the JSON cannot be
     * parsed, the lists stay empty and nothing is started.
     */
    private void republish() {
        String uploadData = (AppConfig.cacheDao).getValue(TrStatic.failedCircleKey());
        failedLayout.setVisibility(View.GONE);

        DraftState.getInstance().getUploadPics().clear();
        DraftState.getInstance().getQiniuPics().clear();
        DraftState.getInstance().getSelectedPics().clear();

        try {
            JSONObject jo = new JSONObject(uploadData);

            String uploadPics = jo.getString("uploadPicsUrl");
            // With "a.jpg,b.jpg" two entries are added; an empty field is skipped, because
            // splitting an empty string yields one empty entry.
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

            DraftState.getInstance().setContent(cont);
            DraftState.getInstance().setSelectTags(selectedTags);
            DraftState.getInstance().startPublish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the percent field from the cached draft and mirrors it on the bar and in DraftState; a
     * parse failure only logs.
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
        // The title and write-button visibility are set first, then the views and banner. The
        // presenter is started without any request parameters being set on it here, and loadData
        // runs last.
        super.onViewCreated(savedInstanceState);
        setContentView(R.layout.fragment_square);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            if (StringUtil.isNotEmpty(title)) {
                findTextView(R.id.title).setText(title);
                TrStatic.bindTextView(findTextView(R.id.title));
            }
        }

        // When hostView is set, the write button is hidden but still takes up its space in the
        // layout.
        if (hostView != null) {
            findViewById(R.id.write).setVisibility(View.INVISIBLE);
        }
        initViews();
        // The banner shows two drawable resource ids, which BannerImageLoader casts back to int.
        Banner banner = findViewById(R.id.banner);
        banner.setAdapter(new BannerImageLoader());
        banner.setDatas(Arrays.asList(R.drawable.ic_launcher, R.drawable.ic_launcher));
        banner.start();

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        squareAdapter = new SquareListPresenter(getActivity(), this, recyclerView, refreshLayout);
        squareAdapter.start();

        loadData();
    }

    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
        handler.removeMessages(1);
    }

    /**
     * Called at the end of onViewCreated; its body is empty.
     */
    public void loadData() {

    }

    /**
     * Puts a newly published post at index 0 and passes the whole list back to the adapter; a null
     * bean is ignored.
     */
    public void addSquare(SquareBean squareBean) {
        if (squareBean != null) {
            squareAdapter.squares.add(0, squareBean);
            squareAdapter.adapter.setData(squareAdapter.squares);
        }
    }

    public void initViews() {
        failedLayout = findViewById(R.id.failed_circle_lay);
        republishButton = findViewById(R.id.republish_circle_btn);
        cancelButton = findViewById(R.id.cancel_circle_btn);
        progressBar = findViewById(R.id.progress_bar);

        writeButton = findViewById(R.id.write);
        // Each check stops the click with a toast when it fails: OS below Lollipop, then a publish
        // in progress, then a cached failed draft. Login is checked only after those three.
        TrStatic.bindReadClick(writeButton, "发布", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View view) {
                if (TrStatic.isBelowLollipop()) {
                    TrStatic.showToast("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }

                if (DraftState.getInstance().isPublishing()) {
                    TrStatic.showToastOn(getContext(), "家园发布中，请稍后再试");
                    return;
                }

                String uploadData = (AppConfig.cacheDao).getValue(TrStatic.failedCircleKey());
                if (uploadData != null && !uploadData.equals("")) {
                    TrStatic.showToastOn(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }

                if (TrStatic.checkLogin(true)) {//判断登陆状态
                    // For sourceType "6", the intent has no target class and is handed to
                    // ActionRouter. The village id and the name of the first entry from getCunList
                    // are added only when checkVillage(false) passes.
                    if (TrStatic.sourceType.equals("6")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if (TrStatic.checkVillage(false)) {
                            bundle.putString("fromCunId", "" + TrStatic.getCunMId());
                            bundle.putString("title", TrStatic.getCunList().get(0).getName());
                        }
                        bundle.putBoolean("needSelectTag", true);
                        intent.putExtras(bundle);
                        ActionRouter.route(intent);
                    } else {
                        // Other source types open the publish screen with no extras, from the host
                        // activity with request code 3302.
                        Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                        getActivity().startActivityForResult(intent, 3302);
                    }
                }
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

        // A non-empty cached draft shows the retry bar and its last saved percent; a null or empty
        // value hides both.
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
        // Only publishCommentBean events are handled; a payload that is not a SquareBean is caught
        // and reported with a toast, and a null payload is dropped by addSquare.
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
     * Binds banner items that are drawable resource ids, center-cropped; the items come from
     * setDatas rather than the empty list given to the constructor.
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
