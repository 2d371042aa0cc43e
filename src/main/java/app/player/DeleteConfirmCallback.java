package app.player;

import a9.ConfirmCallback;

/**
 * Confirming deletes right away, unlike DeleteConfirmListener, which waits 200 ms.
 */
class DeleteConfirmCallback implements  ConfirmCallback{
    final DeleteClickListener deleteClickListener;



    @Override
    public void onConfirm() {
        deleteClickListener.presenter.deleteSquare(deleteClickListener.square);
    }

    DeleteConfirmCallback(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }
}
