package com.example.threelibrary.view.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** The on/off switch of a preference row (PrefSwitch and its copies). */
public class SwitchButton extends Switch {
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
