// Stand-in for Toasty (es.dmoral.toasty is not served): the info toast is a plain
// android.widget.Toast with the message (Toasty's coloured background and icon are not drawn).
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
