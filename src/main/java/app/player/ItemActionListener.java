package app.player;

import x8.PopupFactory;

import a9.ItemClickListener;

/**
 * Handles the own-square menu. Only the delete entry acts; cancel and any other text do nothing.
 */
class ItemActionListener implements ItemClickListener {

    final MoreFunClickListener moreFunListener;

    @Override
    public void onItemClick(int position, String text) {
        if ("删除".equals(text)) {
            new PopupFactory.PopupBuilder(moreFunListener.adapter.presenter.context).asConfirm("提示", "是否要删除这条圈子", "取消", "删除", new DeleteConfirmListener(this),null, false).show();
        }
    }

    ItemActionListener(MoreFunClickListener moreFunListener) {
        this.moreFunListener = moreFunListener;
    }
}
