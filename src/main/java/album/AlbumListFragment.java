/*
 * Lists albums as rows of cover, name and summary. initView sets up an adapter that starts empty
 * and calls loadAlbums, whose success callback replaces the rows with the fetched list. Tapping a
 * row's parent view goes to openAlbum, which opens a frame screen for route 2010 and passes on the
 * album and this page's own query values.
 */
package album;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

/**
 * Route 2009: the albums of the page's user or village (/getAlbumLists with the page's fun,
 * queryCunMId and queryUuid). Tapping one opens it (route 2010).
 */
public class AlbumListFragment extends BaseFragment {
    private BaseRecyclerAdapter<AlbumBean> albumAdapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        WrapRecyclerView list = new WrapRecyclerView(inflater.getContext());
        list.setId(R.id.recyclerView);
        return list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        WrapRecyclerView list = findView(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContextSafely()));
        list.setEmptyText("还没有相册哦");
        // Starts empty. Each successful load replaces the whole list rather than appending to it.
        albumAdapter = new BaseRecyclerAdapter<AlbumBean>(new ArrayList<AlbumBean>()) {
            @Override
            protected int getLayoutId(AlbumBean album) {
                return R.layout.item_category;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final AlbumBean album, int position, int viewType) {
                holder.loadImage(R.id.title_img, album.getCoverImg(), getContextSafely());
                holder.setText(R.id.item_title, album.getName());
                holder.setText(R.id.intro, album.getSummary());
                // The layout's guanzhu view is hidden, as album rows don't show it.
                holder.getView(R.id.guanzhu).setVisibility(View.GONE);
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // album is captured at each bind, so a tap opens the album of the row it
                        // was bound to.
                        openAlbum(album);
                    }
                });
            }
        };
        list.setAdapter(albumAdapter);
        loadAlbums();
    }

    void openAlbum(AlbumBean album) {
        // Frame_Key selects route 2010, and albumMId is the value the album screen filters its
        // posts by. fun, queryCunMId and queryUuid carry this page's own query on to that screen.
        Intent intent = ActionRouter.withTarget(new Intent(), ActionRouter.FRAME);
        intent.putExtra("Frame_Key", 2010);
        intent.putExtra("albumMId", album.getMId());
        intent.putExtra("title", album.getName());
        intent.putExtra("fun", fun);
        intent.putExtra("queryCunMId", queryCunMId);
        intent.putExtra("queryUuid", queryUuid);
        openActivity(intent);
    }

    void loadAlbums() {
        TrStatic.requestGet(newRequest(TrStatic.apiUrl + "/getAlbumLists"), new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                List<AlbumBean> albums = JsonParser.parse(result, AlbumBean.class).getDataList();
                // A response without a list, or one arriving before the adapter exists, is
                // dropped.
                if (albums != null && albumAdapter != null) albumAdapter.setData(albums);
            }

            // Cancelled and failed requests leave the current rows in place.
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
