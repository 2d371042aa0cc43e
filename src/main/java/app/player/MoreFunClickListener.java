/*
 * Opens the owner's action menu for a square: a centered list popup with a shaded background that
 * stays open on outside touches. Its selection goes to ItemActionListener, which keeps this
 * listener to reach the square and adapter.
 */
package app.player;

import android.view.View;

import com.example.threelibrary.model.SquareBean;

import com.lxj.xpopup.XPopup;

class MoreFunClickListener implements View.OnClickListener {

    final SquareBean square;

    @Override
    public void onClick(View view) {

        new XPopup.Builder(adapter.presenter.activity).dismissOnTouchOutside(false).hasShadowBg(true).asCenterList("请选择一项", new String[]{"删除", "取消"},

                new ItemActionListener(this)).
                show();
    }

    final SquareAdapter adapter;

    MoreFunClickListener(SquareAdapter adapter, SquareBean squareBean) {
        this.adapter = adapter;
        this.square = squareBean;
    }

}
