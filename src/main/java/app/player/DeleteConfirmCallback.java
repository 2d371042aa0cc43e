/*
 * Confirm handler for the admin delete popup: it reads the square and presenter back from the
 * DeleteClickListener that created it and asks the presenter to delete that square.
 */
package app.player;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class DeleteConfirmCallback implements  OnConfirmListener{
    final DeleteClickListener deleteClickListener;



    @Override
    public void onConfirm() {
        deleteClickListener.presenter.deleteSquare(deleteClickListener.square);
    }

    DeleteConfirmCallback(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }
}
