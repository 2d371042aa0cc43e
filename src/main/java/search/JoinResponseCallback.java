/*
 * Handles the /inCun join response for one bean. The fragment's progress dialog is dismissed on
 * both success and error. A status-2 reply whose typeCode is 1 shows a welcome toast with the
 * bean's name and, 200 ms later, JoinResultRunnable reports back to the fragment.
 */
package search;

import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;
import org.xutils.x;

class JoinResponseCallback implements TrStatic.HttpCallback {
    final SearchBookFragment fragment;
    final SuperBean bean;

    JoinResponseCallback(SearchBookFragment listFragment, SuperBean joinSelectedBean) {
        this.fragment = listFragment;
        this.bean = joinSelectedBean;
    }

    @Override // com.example.threelibrary.util.TrStatic.HttpCallback
    public void onSuccess(String result, int status) {
        this.fragment.progressDialog.dismiss();
        // Both branches need status 2; any other status ends here with only the dialog closed.
        if (status == 2 && JsonParser.parse(result, SuperBean.class).getTypeCode() == 1) {
            TrStatic.showToast("欢迎加入——" + this.bean.getName());
            x.task().postDelayed(new JoinResultRunnable(this), 200L);
        } else if (status == 2) {
            // a join that the server refuses (already a member, no such village) says why
            TrStatic.showToast(JsonParser.parse(result, SuperBean.class).getMsg());
        }
    }

    @Override // com.example.threelibrary.util.TrStatic.HttpCallback
    public void onError(Throwable ex, boolean isOnCallback) {
        // An error only closes the dialog; no message is shown.
        this.fragment.progressDialog.dismiss();
    }

    @Override // com.example.threelibrary.util.TrStatic.HttpCallback
    public void onFinished() {
    }

    @Override // com.example.threelibrary.util.TrStatic.HttpCallback
    public void onCancelled(Callback.CancelledException cex) {
    }
}
