package com.example.threelibrary.book.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * One row of a book's index: the chapter's name; a tap reports the row's position to the listener,
 * and the current chapter is shown in red.
 */
public class IndexItemView extends TextView {

    public interface OnIndexClickListener {
        void onIndexClick(View v, int position);
    }

    private final int position;
    private OnIndexClickListener listener;

    public IndexItemView(Context context, String name, int position) {
        super(context);
        this.position = position;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setText(name);
        setCurrentColor(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndexClick(v, IndexItemView.this.position);
                }
            }
        });
    }

    public void setListener(OnIndexClickListener listener) {
        this.listener = listener;
    }

    /** Red for the chapter read last, black for the others. */
    public void setCurrentColor(boolean current) {
        setTextColor(current ? Color.RED : Color.BLACK);
    }
}
