/*
 * Shows a user's personal space: a collapsing header with avatar, nickname and signature, a grid
 * of category entries and a paged square list below. onInitView binds the views, loads the
 * profile, sets up the toolbar fade driven by the scroll view, then starts the square list and the
 * category grid. The profile lives in the shared userInfo field: loadUserInfo fills it,
 * refreshUserView draws it, and onResumeFrame reloads it. The category grid's column count is
 * changed by the server reply.
 */
package app.space;

import android.graphics.Color;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.player.SquareListPresenter;

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.DensityUtil;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.roundImage.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import log.Logger;
import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class SpaceFragment extends BaseFragment {
    private CircleImageView avatarView;
    private RoundedImageView toolbarAvatarView;
    private TextView titleView, nicknameView, visitorView, signatureView;

    /**
     * parallaxOffset is the header's resting translation; clampedScrollY is the scroll position
     * limited to the fade band, kept between scroll events.
     */
    private int parallaxOffset = 0, clampedScrollY = 0;
    /**
     * Blank until loadUserInfo replies, so refreshUserView can run right after the views are
     * bound.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Built without a Looper argument, so it is bound to the creating thread's looper;
     * loadUserInfo posts what=1 here to redraw the profile.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshUserView();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Backed by categoryList; loadCategories refills that list and notifies the adapter.
     */
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    List<LunBoItemBean> categoryList = new ArrayList<>();
    /**
     * Only page 1 is ever requested from here; further paging is left to SquareListPresenter.
     */
    private int pageNumber = 1;
    private RecyclerView categoryRecyclerView;

    public RefreshLayout refreshLayout;

    /**
     * Created in loadSquareList with the recycler view and refresh layout it drives.
     */
    public SquareListPresenter squareLoader;

    public SpaceFragment() {
        List list = new ArrayList();

    }

    @Override
    protected View createPreviewView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_preview, parent, false);
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        setContentView(R.layout.fragment_space);
        delayHandler.sendEmptyMessageDelayed(1, 3000);
        String isMine = null;
        if (getArgs() != null) {
            isMine = getArgs().getString("isMine");
        }
        // Views must be bound first, since refreshUserView writes into them straight away with the
        // blank profile.
        bindViews();
        loadUserInfo();
        refreshUserView();
        final Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final View parallax = findView(R.id.parallax);
        final View buttonBarLayout = findView(R.id.buttonBarLayout);
        final NestedScrollView scrollView = findView(R.id.scrollView);
        refreshLayout = findView(R.id.refreshLayout);
        boolean isLogin = checkNetwork();
        findView(R.id.attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "点击了关注", Toast.LENGTH_SHORT).show();
            }
        });
        findView(R.id.leaveword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                                               @Override
                                               public void onRefresh(RefreshLayout layout) {
                                                   // Nothing to reload until loadSquareList sets its own listener.
                                                   layout.finishRefresh();
                                               }
                                           }

        );


        // Fades the button bar and toolbar in and moves the header up as the page scrolls through
        // its first 170dp.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            private int lastScrollY = 0;
            // Fade band height in pixels; at 3x density 170dp is 510px.
            private int h = DensityUtil.dp2px(getHostContext(), 170);
            // Keeps only the RGB part of the primary colour, so an alpha can be put into the top
            // byte below.
            private int color = ContextCompat.getColor(getActivityContext(), R.color.colorPrimary) & 0x00ffffff;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Within the first h pixels, fade in the bar and toolbar and move the header up
                if (lastScrollY < h) {
                    // The branch runs only while the previous position was inside the band;
                    // clamping to h lets the fade finish at full opacity after a fast fling.
                    scrollY = Math.min(h, scrollY);
                    clampedScrollY = scrollY > h ? h : scrollY;
                    // Example with h = 510: scrollY 255 gives alpha 0.5, and scrollY 510 gives 1.
                    buttonBarLayout.setAlpha(1f * clampedScrollY / h);
                    // Alpha byte 255 * clampedScrollY / h in integer maths: scrollY 255 with h 510
                    // gives 127, so the toolbar is half opaque in the primary colour.
                    toolbar.setBackgroundColor(((255 * clampedScrollY / h) << 24) | color);
                    // With parallaxOffset 0 the header rises one pixel per pixel scrolled, up to
                    // h.
                    parallax.setTranslationY(parallaxOffset - clampedScrollY);
                }
                // Stored clamped while inside the band, so a position of h or more stops further
                // updates until scrolling starts below h again.
                lastScrollY = scrollY;
            }
        });
        // Start fully transparent to match scroll position 0 before any scroll event.
        buttonBarLayout.setAlpha(0);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        loadSquareList();

        // Must run after the views above; it creates the adapter before loadCategories, whose
        // callback uses it.
        initCategoryList();
    }

    @Override
    protected void onPauseFrame() {
        super.onPauseFrame();
        delayHandler.removeMessages(1);
    }

    @Override
    protected void onResumeFrame() {
        Logger.log("恢复了 frame切换不触发");
        // Refetches the profile each time the frame comes back, so changes made elsewhere show up.
        loadUserInfo();
        super.onResumeFrame();
    }

    public void loadCategories() {
        TrStatic.requestGet(createRequest("/getSpaceCategory"), new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int w) {
                ResultBean<LunBoItemBean> resultBean = JsonParser.parseResult(result, LunBoItemBean.class);
                List<LunBoItemBean> lunBoItemBeans = resultBean.getDataList();
                // For 1 to 4 categories the column count equals the item count so they fill one
                // row; for 5 or more, such as 7, the 5 columns from initCategoryList stay and the
                // items wrap into two rows.
                if (lunBoItemBeans != null && lunBoItemBeans.size() > 0 && lunBoItemBeans.size() < 5) {
                    categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(lunBoItemBeans.size(), StaggeredGridLayoutManager.VERTICAL));
                }
                // Cleared before refilling, so repeated loads do not duplicate entries; a null
                // reply leaves the grid empty.
                categoryList.clear();
                if (lunBoItemBeans != null) {
                    categoryList.addAll(lunBoItemBeans);
                }
                categoryAdapter.notifyDataChanged(categoryList);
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

    public void loadUserInfo() {
        TrStatic.requestGet(createRequest(TrStatic.apiUrl + "/queryUserinfo"), new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int w) {
                ResultBean<UserInfo> resultBean = JsonParser.parseResult(result, UserInfo.class);
                List<UserInfo> dataList = resultBean.getDataList();
                // An empty or missing list keeps the previous profile on screen.
                if (dataList == null || dataList.isEmpty()) {
                    return;
                }
                userInfo = dataList.get(0);
                Message message = Message.obtain();
                message.what = 1;
                refreshHandler.sendMessage(message);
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
        categoryRecyclerView = findView(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Default of 5 columns until loadCategories adjusts it for short lists.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryList) {
            @Override
            protected int getLayoutId(LunBoItemBean item) {
                return R.layout.category_text;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final LunBoItemBean dataBean, int position, int type) {
                // Each cell shows the category's number under R.id.value and its title under
                // R.id.key, and the same click routing as a banner item.
                holder.setIntById(R.id.value, dataBean.getValueInt());
                holder.setTextById(R.id.key, dataBean.getTitle());
                TrStatic.bindBannerClick(holder, dataBean);
            }

        };
        categoryRecyclerView.setAdapter(categoryAdapter);
        loadCategories();
    }

    public void refreshUserView() {
        titleView.setText(userInfo.getNickname());
        // An empty nickname shows the login prompt "去登陆" instead, while the toolbar title keeps
        // the raw nickname.
        if ("".equals(userInfo.getNickname())) {
            nicknameView.setText("去登陆");
        } else {
            nicknameView.setText(userInfo.getNickname());
        }
        // An empty signature leaves the line blank; otherwise it gets the "签名：" prefix.
        if (userInfo != null && StringUtils2.isEmpty(userInfo.getSign())) {
            signatureView.setText("");
        } else {
            signatureView.setText("签名：" + userInfo.getSign());
        }
        visitorView.setText("");
        TrStatic.loadImagePlaceholder(avatarView, userInfo.getAvatar());

        // The toolbar avatar shows the same image as the header avatar, so it stays correct once
        // the header has scrolled away.
        TrStatic.loadImagePlaceholder(toolbarAvatarView, userInfo.getAvatar());
    }

    @Override
    @Subscribe
    public void onEvent(EventMessage messageEvent) {
        messageEvent.getMessage();
        // A profile-change event blanks the cached profile and redraws; fresh data arrives on the
        // next loadUserInfo.
        if ("myinfoChange".equals(messageEvent.getMessage())) {
            userInfo = new UserInfo();
            refreshUserView();
        }
    }

    public void loadSquareList() {
        final RecyclerView recyclerView = findView(R.id.recyclerView);
        // Looked up again and reassigned so the presenter drives the same refresh layout the field
        // points to.
        refreshLayout = findView(R.id.refreshLayout);
        squareLoader = new SquareListPresenter(getHostActivity(), this, recyclerView, refreshLayout);
        RequestParams params = createRequest(TrStatic.apiUrl + "/squareList");
        // The page number goes out as a string query parameter, "1" on first load.
        params.addQueryStringParameter("page", "" + pageNumber);
        squareLoader.setRequestParams(params);
        squareLoader.start();
    }

    public void bindViews() {
        titleView = findView(R.id.title);
        nicknameView = findView(R.id.nickname);
        visitorView = findView(R.id.visitor);
        signatureView = findView(R.id.signature);
        avatarView = findView(R.id.avatar);
        toolbarAvatarView = findView(R.id.toolbar_avatar);
        // Hands the current userInfo to the avatar viewer, so a tap before the profile loads
        // passes the blank one.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.openAvatar(userInfo,avatarView);
            }
        });
    }


}
