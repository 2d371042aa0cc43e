/*
 * Base for presenters that keep their Activity as context and host. findView searches the
 * activity's window first, then rootView, and returns null when neither has the id.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.example.threelibrary.BaseActivity;

/*
 * 基础VIEW
 */
public abstract class BaseView {
    public Context context;
    public  String keySeparator = "__";
    public Activity activity;
    public BaseActivity host;
    public View rootView;

    public BaseView(Activity context) {
        this.context=context;
        this.activity=context;
        // Throws ClassCastException unless the activity is a BaseActivity.
        this.host= (BaseActivity) context;
    }


    protected <T extends View> T findView(int id) {

        if(activity.findViewById(id) != null){
            return activity.findViewById(id);
        }else if(rootView!=null){
            return rootView.findViewById(id);
        }
        return null;
    }


}
