package com.example.threelibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.http.RequestParams;

import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Base of the library's fragments. The fragment's view is a frame: first it holds the preview
 * view that a subclass returns from its create hook, then the layout that the subclass sets with
 * setContentLayout/setContentView from its init hook. The subclasses name the same lifecycle
 * hooks differently, so every name is called at its point of the real Fragment lifecycle and each
 * subclass overrides the names it uses.
 */
public class BaseFragment extends Fragment {
    public Context context;
    public Context activityContext;
    public Activity attachedActivity;
    /** The arguments, never null once the fragment is created. */
    public Bundle args;
    /** The "fun" argument, under both of its names. */
    public int fun;
    public int funType;
    public String queryCunMId;
    public String queryUuid;
    public boolean isLazyLoad;
    public boolean lazyLoad;
    /** A view of the page that embeds this fragment; null when the fragment stands alone. */
    public View hostView;
    public ProgressDialog progressDialog;

    private FrameLayout rootView;
    private LayoutInflater layoutInflater;
    private boolean eventBusRegistered;

    // ---- create hooks: the first one that returns a view gives the preview ----

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected View createPreviewView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    // ---- init hooks, called once the view exists ----

    protected void initView(Bundle savedInstanceState) {
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onInitView(Bundle savedInstanceState) {
    }

    protected void onViewCreated(Bundle savedInstanceState) {
    }

    // ---- resume / pause / stop / destroy hooks ----

    protected void onResumeLazy() {
    }

    protected void onResumeFrame() {
    }

    protected void onFragmentResume() {
    }

    protected void onResumeFragment() {
    }

    protected void onPageResume() {
    }

    protected void onViewResume() {
    }

    protected void onShowLazy() {
    }

    protected void onHideLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onPauseFrame() {
    }

    protected void onFragmentPause() {
    }

    protected void onPauseFragment() {
    }

    protected void onViewStop() {
    }

    protected void releaseView() {
    }

    protected void onDestroyViewLazy() {
    }

    protected void onViewDestroyed() {
    }

    protected void onViewDestroy() {
    }

    // ---- the real Fragment lifecycle ----

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
        activityContext = ctx;
        attachedActivity = getActivity();
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("加载中...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage();
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = new FrameLayout(inflater.getContext());
        View preview = onCreateContentView(inflater, rootView);
        if (preview == null) preview = createPreviewView(inflater, rootView);
        if (preview == null) preview = createView(inflater, rootView);
        if (preview == null) preview = createContentView(inflater, rootView);
        if (preview == null) preview = onCreateView(inflater, rootView);
        if (preview != null) {
            rootView.addView(preview);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        onCreateViewLazy(savedInstanceState);
        onInitView(savedInstanceState);
        onViewCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeLazy();
        onResumeFrame();
        onFragmentResume();
        onResumeFragment();
        onPageResume();
        onViewResume();
        if (!isHidden()) {
            onShowLazy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) return;
        if (hidden) {
            onHideLazy();
        } else {
            onShowLazy();
        }
    }

    @Override
    public void onPause() {
        onPauseLazy();
        onPauseFrame();
        onFragmentPause();
        onPauseFragment();
        if (!isHidden()) {
            onHideLazy();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        onViewStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        releaseView();
        onDestroyViewLazy();
        onViewDestroyed();
        onViewDestroy();
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDestroy() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    // ---- content ----

    /** Replaces what the fragment shows (the preview at first) with the given layout. */
    public void setContentLayout(int layoutId) {
        if (rootView == null) return;
        rootView.removeAllViews();
        layoutInflater.inflate(layoutId, rootView, true);
    }

    public void setContentView(int layoutId) {
        setContentLayout(layoutId);
    }

    public <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public View findViewInRoot(int id) {
        return findView(id);
    }

    public <T extends View> T findLayout(int id) {
        return findView(id);
    }

    public TextView findTextView(int id) {
        return findView(id);
    }

    // ---- arguments and the page's query ----

    /** Reads the page arguments: fun, queryCunMId and queryUuid, falling back to the host screen's. */
    public void initPage() {
        args = getArguments() != null ? getArguments() : new Bundle();
        fun = args.getInt("fun");
        funType = fun;
        queryCunMId = args.getString("queryCunMId");
        queryUuid = args.getString("queryUuid");
        if (getActivity() instanceof BaseActivity) {
            BaseActivity host = (BaseActivity) getActivity();
            if (queryCunMId == null) queryCunMId = host.queryCunMId;
            if (queryUuid == null) queryUuid = host.queryUuid;
        }
    }

    public Bundle getArgs() {
        if (args == null) initPage();
        return args;
    }

    /** A request to the given path carrying this page's fun, queryCunMId and queryUuid. */
    public RequestParams newRequest(String url) {
        RequestParams params = TrStatic.createRequest(url);
        params.addQueryStringParameter("fun", String.valueOf(fun));
        if (queryCunMId != null) params.addQueryStringParameter("queryCunMId", queryCunMId);
        if (queryUuid != null) params.addQueryStringParameter("queryUuid", queryUuid);
        return params;
    }

    public RequestParams createParams(String url) {
        return newRequest(url);
    }

    public RequestParams buildParams(String url) {
        return newRequest(url);
    }

    public RequestParams createRequest(String url) {
        return newRequest(url);
    }

    // ---- context and state ----

    public Context getContextSafely() {
        if (context != null) return context;
        return getActivity() != null ? getActivity() : AppConfig.context;
    }

    public Context getHostContext() {
        return getContextSafely();
    }

    public Context getImageContext() {
        return getContextSafely();
    }

    public Context getActivityContext() {
        return getActivity() != null ? getActivity() : getContextSafely();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /** Whether a network connection is up. */
    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getContextSafely().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isLogin() {
        return TrStatic.checkLogin(false);
    }

    /** Whether the page shown is the signed-in user's own. */
    public boolean isMown() {
        return isLogin() && queryUuid != null && queryUuid.equals(TrStatic.getUuid());
    }

    public void openActivity(Intent intent) {
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContextSafely().startActivity(intent);
        }
    }

    /**
     * Tells the open screens about a result (for example 10009, a village joined) with its data. The
     * joined village is kept under "cunList", as the result whose dataList TrStatic.getCunList reads.
     */
    public void handleJoinResult(int code, Object data) {
        if (code == 10009) {
            ResultBean<Object> joined = new ResultBean<>();
            joined.setDataList(Collections.singletonList(data));
            CacheStore.putObject(AppConfig.instance, "cunList", joined);
        }
        EventBus.getDefault().post(new EventMessage().setCode(code).setData(data));
    }

    private boolean hasSubscribers() {
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) || m.getName().equals("onMessage")) return true;
            }
        }
        return false;
    }

    /** The app-wide events; a screen that listens overrides it with @Subscribe. */
    public void onEvent(EventMessage eventMessage) {
    }

    /** The same events under the name some screens override (registered when a screen does). */
    @Subscribe
    public void onMessage(EventMessage eventMessage) {
    }
}
