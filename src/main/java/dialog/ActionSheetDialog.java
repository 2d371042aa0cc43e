/*
 * Builds the whole sheet in the constructor: a white vertical list with one row per string
 * resource, in array order, then a grey "取消" row. The window is then pinned to the bottom at full
 * width. A row click dismisses the sheet first and then reports that row's resource id; cancel
 * only dismisses. With a null listener, rows just close the sheet.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: one row for each given string resource and a cancel row.
 * Tapping a row closes the sheet and reports that row's string resource id.
 */
public class ActionSheetDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int resId);
    }

    public ActionSheetDialog(Context context, int[] itemResIds, final OnItemClickListener listener) {
        super(context);
        // Android requires window features before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // The resource id is reported, not the row's index, so callers compare against the ids
        // they passed. An empty array leaves only the cancel row.
        for (final int resId : itemResIds) {
            TextView row = row(context, context.getString(resId));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) listener.onItemClick(resId);
                }
            });
            sheet.addView(row);
        }
        TextView cancel = row(context, "取消");
        cancel.setTextColor(Color.GRAY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheet.addView(cancel);
        setContentView(sheet);
        Window window = getWindow();
        // getWindow can return null, hence the check. The layout is applied after setContentView
        // so the sheet spans the full width.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView row(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.BLACK);
        // 14dp is converted to pixels and truncated: at density 2, each side gets 28px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        return row;
    }
}
