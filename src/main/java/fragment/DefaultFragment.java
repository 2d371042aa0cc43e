/*
 * Shows the first page of search results for one search tab, as a list of rows or a "nothing
 * found" line. initView builds an adapter over the fragment's own results list, then sends one GET
 * whose path is made from the tab's arguments cType, cSecondType and searchContent. On success the
 * reply's data list replaces the contents of results, the adapter is handed the list again, and
 * the empty line is toggled. Cancel, error and finish do nothing.
 */
package fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * The results of one search tab whose own page this version lacks (SearchContentActivity's
 * "默认页面"): the first page of /searchContent/{cType}/{cSecondType}/{searchContent}, one row a
 * result with its cover, name and summary, or the "nothing found" line.
 */
public class DefaultFragment extends BaseFragment {
    /**
     * The adapter is built over this list, and onSuccess refills it in place; clearing it first
     * keeps a second reply from adding duplicate rows.
     */
    private final List<SuperBean> results = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> adapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_search_book);
        RecyclerView list = findView(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is kept in a field so that the request callback below can hand it the
        // refilled list.
        list.setAdapter(adapter = new BaseRecyclerAdapter<SuperBean>(results) {
            @Override
            protected int getLayoutId(SuperBean item) {
                return R.layout.item_detail_action;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean bean, int position, int viewType) {
                holder.setImage(R.id.title_img, bean.getCoverImg(), context);
                // When the name is null the row falls back to the title, so a result that has only
                // a title still gets a heading.
                holder.setText(R.id.item_title, bean.getName() != null ? bean.getName() : bean.getTitle());
                holder.setText(R.id.intro, bean.getSummary());
                // The follow control of the shared row layout is hidden in every search row.
                holder.getView(R.id.guanzhu).setVisibility(View.GONE);
            }
        });
        Bundle args = getArgs();
        // Only the search term goes through Uri.encode, so a term such as "a/b c" stays one path
        // segment ("a%2Fb%20c"); cType and cSecondType are put into the path as given.
        RequestParams request = TrStatic.createRequest(TrStatic.apiUrl + "/searchContent/" + args.getString("cType")
                + "/" + args.getString("cSecondType") + "/" + Uri.encode(args.getString("searchContent")));
        // Only page 1 is ever requested; nothing here loads more pages.
        request.addQueryStringParameter("page", "1");
        TrStatic.requestGet(request, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                // A reply without a data list counts as no results.
                List<SuperBean> found = JsonParser.parse(result, SuperBean.class).getDataList();
                results.clear();
                if (found != null) {
                    results.addAll(found);
                }
                adapter.setData(results);
                // The line is visible only when the refilled list is empty, so a later non-empty
                // reply hides it again.
                findView(R.id.no_content).setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                findTextView(R.id.no_content).setText("没有搜索到你要的内容吆,请换一个搜索词重新搜索。");
            }

            // A cancelled or failed request leaves the list and the empty line exactly as they
            // were.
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
}
