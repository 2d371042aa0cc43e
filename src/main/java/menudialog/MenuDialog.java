package menudialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A list of menu entries in a dialog; choosing one closes the dialog and calls the listener with the
 * entry's index.
 */
public class MenuDialog {
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final AlertDialog dialog;

    public MenuDialog(Context context, String[] items, final OnItemSelectedListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setItems(items, (d, which) -> {
                    d.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(which);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
