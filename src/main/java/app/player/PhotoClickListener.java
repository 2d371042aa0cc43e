/*
 * Opens TrStatic.showImageViewer on the grid's photo list at the clicked cell's position, passing
 * the clicked ImageView and the grid RecyclerView.
 */
package app.player;

import android.view.View;
import android.widget.ImageView;

import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;
import adapter.RecyclerViewHolder;

class PhotoClickListener implements View.OnClickListener {

    final int position;
    final RecyclerViewHolder holder;

    @Override
    public void onClick(View view) {
        TrStatic.showImageViewer(photoAdapter.photos, position, (ImageView) holder.findView(R.id.image), photoAdapter.recyclerView);
    }

    final PhotoAdapter photoAdapter;

    PhotoClickListener(PhotoAdapter photoAdapter, int position, RecyclerViewHolder holder) {
        this.photoAdapter = photoAdapter;
        this.position = position;
        this.holder = holder;
    }
}
