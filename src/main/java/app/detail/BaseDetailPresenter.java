/*
 * Holds the state shared by detail-screen presenters: the host activity, the comment panel, the
 * loading popup, the square and member ids, and a listener. The constructor pulls the host's
 * loading popup, so the host activity must be a BaseActivity. Subclasses read squareId and
 * memberId when they build requests, so the setters are called beforehand.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.player.CommentPanel;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.util.ApiResult;
import com.lxj.xpopup.impl.LoadingPopupView;

public class BaseDetailPresenter {

    public Activity activity;
    public Context context;
    public View detailView;
    public CommentPanel commentPanel;
    public BaseActivity hostActivity;
    public LoadingPopupView loadingPopup;
    public int squareId;
    public String memberId;

    public interface DataListener {
        void onLoaded(ApiResult result);
    }
    public DataListener listener;

    public void setSquareId(int id) {
        squareId = id;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public BaseDetailPresenter(Activity context, CommentPanel commentPanel) {
        this.context = this.activity = context;
        // The cast throws ClassCastException if the passed activity is not a BaseActivity.
        this.hostActivity = (BaseActivity)context;
        this.commentPanel = commentPanel;
        // Only the reference is captured here, so if the host later assigns a new popup to its
        // field, this presenter keeps the old one.
        this.loadingPopup = this.hostActivity.loadingPopup;
    }





}
