/*
 * Adapter for the image grid inside one square item. Each cell loads its photo center-cropped and
 * opens the image viewer on click through PhotoClickListener, which reads photos and recyclerView
 * from here.
 */
package app.player;

import android.widget.ImageView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.Collection;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

class PhotoAdapter extends BaseRecyclerAdapter<Photo> {

    final WrapRecyclerView recyclerView;
    final List photos;
    final int spanCount;

    @Override
    protected int getLayoutId(Photo listItem) {
        return R.layout.fragment_square_imageview;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, Photo listItem, int position, int viewType) {
        // Cells are marked not recyclable, so a holder is not handed to another position with a
        // different image.
        holder.setRecyclable(false);
        holder.loadImage(R.id.image, listItem.getImgUrl(), adapter.presenter.activity).setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.findView(R.id.image).setOnClickListener(new PhotoClickListener(this, position, holder));
    }

    final SquareAdapter adapter;

    /**
     * SquareAdapter passes the same list as both datas and photos, so the viewer indexes the very
     * list being displayed.
     */
    PhotoAdapter(SquareAdapter adapter, Collection datas, int spanCount, List photos, WrapRecyclerView recyclerView) {
        super(datas);
        this.adapter = adapter;
        this.spanCount = spanCount;
        this.photos = photos;
        this.recyclerView = recyclerView;
    }
}
