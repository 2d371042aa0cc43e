/*
 * Callback handed by SquareAdapter to TrStatic.bindReadClick for a whole item; it opens
 * SuperDetailActivity for the square with its id and mId.
 */
package app.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;

class ItemOpenListener implements TrStatic.ClickCallback {

    final SquareBean square;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(adapter.presenter.activity, SuperDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", square.getId());
        bundle.putString("mId", square.getmId());

        // Unlike ArticleClickListener's fixed 3, fun here is the presenter's current value, 2
        // unless setFun changed it, so the detail screen gets the same fun that deleteSquare
        // sends.
        bundle.putInt("fun", adapter.presenter.fun);

        intent.putExtras(bundle);
        adapter.presenter.activity.startActivity(intent);
    }

    final SquareAdapter adapter;

    ItemOpenListener(SquareAdapter adapter, SquareBean squareBean) {
        this.adapter = adapter;
        this.square = squareBean;
    }
}
