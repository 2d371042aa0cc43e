package com.example.threelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The comment input of a list's header: a plain text field. */
public class TextEditTextView extends EditText {
    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
