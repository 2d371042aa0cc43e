/*
 * Delayed step posted by JoinConfirmCallback that starts the join request by handing the saved
 * bean to the fragment's joinVillage.
 */
package search;

class JoinConfirmRunnable implements Runnable {
    final JoinConfirmCallback joinConfirm;

    JoinConfirmRunnable(JoinConfirmCallback joinConfirm) {
        this.joinConfirm = joinConfirm;
    }

    @Override // java.lang.Runnable
    public void run() {
        JoinConfirmCallback joinConfirmCallback = this.joinConfirm;
        joinConfirmCallback.fragment.joinVillage(joinConfirmCallback.bean);
    }
}
