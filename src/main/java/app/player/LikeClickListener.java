/*
 * Bound to the liked icon, so a click withdraws the current user's like: after a login check it
 * swaps the icons, sends setlike 0 through the presenter and lowers the count on screen and in the
 * bean.
 */
package app.player;

import android.view.View;

import com.example.threelibrary.R;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;
import adapter.RecyclerViewHolder;

class LikeClickListener implements View.OnClickListener {

    final RecyclerViewHolder holder;
    final SquareBean square;

    @Override
    public void onClick(View view) {
        if (!TrStatic.checkLogin(true)) return;
        holder.findView(R.id.liked).setVisibility(View.GONE);
        holder.findView(R.id.unLike).setVisibility(View.VISIBLE);
        adapter.presenter.postLike(square.getmId(), 0);
        // The count is clamped at zero, e.g. 1 becomes 0 and 0 stays 0; writing it and islike 0
        // back into the bean keeps the next bind of this row consistent.
        holder.setNumberText(R.id.likes_total, square.getLikes_total() - 1 > 0 ? square.getLikes_total() - 1 : 0);
        square.setLikes_total(Math.max(0, square.getLikes_total() - 1));
        square.setIslike(0);
    }

    final SquareAdapter adapter;

    LikeClickListener(SquareAdapter adapter, RecyclerViewHolder holder, SquareBean squareBean) {
        this.adapter = adapter;
        this.holder = holder;
        this.square = squareBean;
    }
}
