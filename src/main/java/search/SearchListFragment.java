/*
 * Shows search results through an XimaListPresenter rather than its own adapter and paging.
 * initView reads the query and categories from the arguments, builds the presenter with the host's
 * musicService and the searchContent URL, hands it the recycler and refresh views, then calls
 * initViews. The presenter reports back through notifyCallBack, where type 2004 shows the
 * no-content view and type 2005 hides it.
 */
package search;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import app.player.XimaListPresenter;

public class SearchListFragment extends BaseFragment {

    /**
     * Created in initView and null until it runs.
     */
    public XimaListPresenter listHelper;
    private String placeholder = "wuqu";
    private ArrayList items = new ArrayList();
    private String searchContent;
    private String cType;
    private String cSecondType;
    private TextView hintView;
    private ProgressBar progressBar;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hintView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        setContentLayout(R.layout.fragment_search_book);
        // Casting context requires the host to be a BaseActivity. The URL is
        // apiUrl/searchContent/{cType}/{cSecondType}/{encoded query}, and placeholder and 1201 are
        // passed through unchanged.
        listHelper = new XimaListPresenter(((BaseActivity) context).musicService, getActivity(), placeholder, 1201, "", TrStatic.apiUrl + "/searchContent/" + cType + "/" + cSecondType + "/" + Uri.encode(searchContent)) {
            @Override
            protected void notifyCallBack(CommenCallBackBean callBackBean) {
                // Both checks run for every callback. Types other than 2004 and 2005 leave the
                // no-content view as it is, and tapping that view closes the activity.
                if (callBackBean.getCallBackType() == 2004) {
                    findView(R.id.no_content).setVisibility(View.VISIBLE);
                    findView(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().finish();
                        }
                    });
                    findTextView(R.id.no_content).setText("没有搜索到你要的内容吆,请换一个搜索词重新搜索。或者你可以反馈给客服吆。");

                }
                if (callBackBean.getCallBackType() == 2005) {
                    findView(R.id.no_content).setVisibility(View.GONE);
                }
            }
        };
        // The recycler and refresh views are given to the presenter before initViews runs.
        listHelper.setRecyclerView((WrapRecyclerView) findView(R.id.recyclerView));
        listHelper.setRefreshLayout((SmartRefreshLayout) findView(R.id.refreshLayout));
        listHelper.initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending what=1 messages once the view is destroyed.
        uiHandler.removeMessages(1);
    }


}
