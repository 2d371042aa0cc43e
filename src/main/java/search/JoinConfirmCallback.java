/*
 * Confirm listener for the join dialog: on confirm it waits 200 ms, then JoinConfirmRunnable
 * passes the stored bean to the stored fragment's joinVillage.
 */
package search;

import com.example.threelibrary.model.SuperBean;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import org.xutils.x;

class JoinConfirmCallback implements OnConfirmListener {
    final SearchBookFragment fragment;
    final SuperBean bean;

    JoinConfirmCallback(SearchBookFragment listFragment, SuperBean joinSelectedBean) {
        this.fragment = listFragment;
        this.bean = joinSelectedBean;
    }

    @Override // dialogcallback.ConfirmCallback
    public void onConfirm() {
        x.task().postDelayed(new JoinConfirmRunnable(this), 200L);
    }
}
