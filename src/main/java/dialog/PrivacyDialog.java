package dialog;

import android.app.Activity;
import android.app.Dialog;

import com.example.threelibrary.R;

/**
 * The privacy consent dialog: the tips text (R.id.tv_privacy_tips) and the "exit" and "agree"
 * buttons (R.id.btn_exit, R.id.btn_enter). Its views exist as soon as it is built, so the screen
 * fills the text and sets the buttons' listeners; it is answered only through the buttons.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
