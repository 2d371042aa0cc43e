/*
 * Reacts to a choice in the list popup from MoreFunClickListener. Only the entry "删除" acts,
 * opening a confirm dialog whose confirm goes to DeleteConfirmListener; any other entry, such as
 * "取消", does nothing here.
 */
package app.player;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnSelectListener;

class ItemActionListener implements OnSelectListener {

    final MoreFunClickListener moreFunListener;

    @Override
    public void onSelect(int position, String text) {
        if ("删除".equals(text)) {
            new XPopup.Builder(moreFunListener.adapter.presenter.context).asConfirm("提示", "是否要删除这条圈子", "取消", "删除", new DeleteConfirmListener(this),null, false).show();
        }
    }

    ItemActionListener(MoreFunClickListener moreFunListener) {
        this.moreFunListener = moreFunListener;
    }
}
