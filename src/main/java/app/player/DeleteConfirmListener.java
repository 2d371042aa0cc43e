/*
 * Confirm handler for the owner's delete dialog opened by ItemActionListener; confirming schedules
 * a DeleteRunnable 200 ms later through the xUtils task controller instead of deleting at once.
 */
package app.player;

import org.xutils.x;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class DeleteConfirmListener implements  OnConfirmListener{


    @Override
    public void onConfirm() {
        x.task().postDelayed(new DeleteRunnable(this), 200);
    }

    final ItemActionListener itemActionListener;
    DeleteConfirmListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }
}
