/*
 * Last step of the owner delete chain: walks back through DeleteConfirmListener,
 * ItemActionListener and MoreFunClickListener to reach the clicked square and its adapter's
 * presenter, then calls deleteSquare.
 */
package app.player;

class DeleteRunnable implements Runnable {

    final  DeleteConfirmListener deleteConfirmListener;

    @Override
    public void run() {
        MoreFunClickListener moreFunListener = deleteConfirmListener.itemActionListener.moreFunListener;
        moreFunListener.adapter.presenter.deleteSquare(moreFunListener.square);
    }

    DeleteRunnable(DeleteConfirmListener deleteConfirmListener) {
        this.deleteConfirmListener = deleteConfirmListener;
    }
}
