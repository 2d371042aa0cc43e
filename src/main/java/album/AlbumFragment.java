/*
 * Shows one album's pictures in a three-column staggered grid. initView builds the adapter over
 * the photos list and calls loadPhotos. Its success callback flattens each post of the first
 * /squareList page into pictures through photosOf and hands the list to the adapter. After each
 * load the fragment's photos list and the adapter's own copy hold the same items, so a tap can
 * pass photos and the bound position straight to the image viewer.
 */
package album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

/**
 * Route 2010: one album (argument "albumMId"), its posts' pictures in a three-column grid from
 * /squareList filtered by albumMId. Tapping a picture opens the image viewer on the whole album.
 */
public class AlbumFragment extends BaseFragment {
    /**
     * Rebuilt on each load. The adapter copies it in setData, so it must be filled first for the
     * two to agree.
     */
    private final List<Photo> photos = new ArrayList<>();
    private BaseRecyclerAdapter<Photo> photoAdapter;
    private WrapRecyclerView grid;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        WrapRecyclerView view = new WrapRecyclerView(inflater.getContext());
        // The id lets initView find the list again through findView.
        view.setId(R.id.recyclerView);
        return view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        grid = findView(R.id.recyclerView);
        // Three spans stacked vertically, so pictures of different heights pack into columns.
        grid.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        grid.setEmptyText("相册里还没有图片哦");
        photoAdapter = new BaseRecyclerAdapter<Photo>(photos) {
            @Override
            protected int getLayoutId(Photo photo) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void convert(final RecyclerViewHolder holder, Photo photo, final int position, int viewType) {
                // CENTER_CROP fills the cell, cropping a picture whose shape differs from the
                // cell's.
                holder.loadImage(R.id.image, photo.getImgUrl(), getContextSafely())
                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getView(R.id.image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured at this bind. It indexes photos, which
                        // match the adapter's rows after setData.
                        TrStatic.showImageViewer(photos, position, (ImageView) v, grid);
                    }
                });
            }
        };
        grid.setAdapter(photoAdapter);
        loadPhotos();
    }

    void loadPhotos() {
        RequestParams params = newRequest(TrStatic.apiUrl + "/squareList");
        params.addQueryStringParameter("albumMId", "" + getArgs().getString("albumMId"));
        // Only the first page is asked for; this screen does no paging.
        params.addQueryStringParameter("page", "1");
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int status) {
                List<SquareBean> squares = JsonParser.parse(result, SquareBean.class).getDataList();
                // A response without a list, or one arriving before the adapter exists, leaves the
                // grid unchanged.
                if (squares == null || photoAdapter == null) return;
                photos.clear();
                for (SquareBean square : squares) {
                    photos.addAll(photosOf(square));
                }
                photoAdapter.setData(photos);
            }

            // A cancelled or failed request leaves the grid as it was.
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

    /** A post's pictures: its sImages as full URLs, or else its photos. */
    static List<Photo> photosOf(SquareBean square) {
        List<Photo> list = new ArrayList<>();
        // Non-empty sImages take precedence over photos: a post with two sImages and three photos
        // gives two pictures, while one with no sImages and null photos gives none.
        if (square.getSImages() != null && square.getSImages().size() > 0) {
            for (String url : square.getSImages()) {
                Photo photo = new Photo();
                photo.setImgUrl(TrStatic.getFullImageUrl(url));
                list.add(photo);
            }
        } else if (square.getPhotos() != null) {
            list.addAll(square.getPhotos());
        }
        return list;
    }
}
