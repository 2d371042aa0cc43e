/*
 * Bound to the unLike icon, so a click adds a like: after a login check it shows the liked icon,
 * sends setlike 1 through the presenter, and raises the count on screen and in the bean by one,
 * e.g. 4 becomes 5.
 */
package app.player;

import android.view.View;

import com.example.threelibrary.R;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;
import adapter.RecyclerViewHolder;

class UnlikeClickListener implements View.OnClickListener {

    final RecyclerViewHolder holder;
    final SquareBean square;

    @Override
    public void onClick(View view) {
        if (!TrStatic.checkLogin(true)) return;
        holder.findView(R.id.unLike).setVisibility(View.GONE);
        holder.findView(R.id.liked).setVisibility(View.VISIBLE);
        adapter.presenter.postLike(square.getmId(), 1);
        holder.setNumberText(R.id.likes_total, square.getLikes_total() + 1);
        // The bean is updated too so a later rebind of this row shows islike 1 and the new total.
        square.setLikes_total(square.getLikes_total() + 1);
        square.setIslike(1);
    }

    final SquareAdapter adapter;

    UnlikeClickListener(SquareAdapter adapter, RecyclerViewHolder holder, SquareBean squareBean) {
        this.adapter = adapter;
        this.holder = holder;
        this.square = squareBean;
    }
}
