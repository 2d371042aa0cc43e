/*
 * Handles the admin delete button bound by SquareListPresenter.bindAdminActions. Special users
 * must confirm in a popup whose confirm button goes through DeleteConfirmCallback to the
 * presenter's deleteSquare; other users reach deleteSquare at once.
 */
package app.player;

import android.view.Gravity;
import android.view.View;

import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.impl.ConfirmPopupView;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;

import org.xutils.x;

class DeleteClickListener implements View.OnClickListener {

    final SquareBean square;

    @Override
    public void onClick(View view) {
        TrStatic.showToastMessage("点击了");
        if (TrStatic.isSpecialUser()) {
            // The message quotes the author's nickname and summary so the admin sees which post is
            // about to be removed; confirming runs DeleteConfirmCallback.
            ConfirmPopupView popup = new XPopup.Builder(presenter.activity)
                    .asConfirm("温馨提醒", "确定删除\""+square.getNickname() + "\"发布内容为\""+square.getSummary()
                            +"\"的圈子", "取消", "确定", new DeleteConfirmCallback(this), new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            x.task().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, 200);
                        }
                    }, false);
            // The content view exists only once asConfirm has built the popup, so its gravity is
            // set here, before show().
            popup.getContentTextView().setGravity(Gravity.LEFT);
            popup.show();
        } else {
            // Without confirmation, deleteSquare then picks the ordinary delete endpoint, because
            // it repeats the isSpecialUser check.
            presenter.deleteSquare(square);
        }
    }

    final  SquareListPresenter presenter;
    DeleteClickListener(SquareListPresenter presenter, SquareBean squareBean) {
        this.presenter = presenter;
        this.square = squareBean;
    }
}
