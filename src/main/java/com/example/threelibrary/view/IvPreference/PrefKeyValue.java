/*
 * Key-value preference row showing a title and the display form of its value. An instance
 * initializer installs a value parser that turns a null or empty value into fixed placeholder text
 * and passes other values through. setValue therefore writes either the value or the placeholder
 * into the value view. A trailing arrow image can be swapped, or shown and hidden by a text
 * keyword.
 */
package com.example.threelibrary.view.IvPreference;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * [显示key-value]
 */
public class PrefKeyValue extends PrefBase {
    private TextView titleView;
    private TextView valueView;
    private ImageView arrowView;
    /**
     * Starts at 0, which equals View.VISIBLE.
     */
    private int forwardVisibility;

    {
        // Instance initializers run right after the super constructor returns, so the parser is in
        // place before any later setValue call.
        setValueParser(new ValueParser() {
            @Override
            public String parseValue(String value) {
                return TextUtils.isEmpty(value) ? "未设置" : value;
            }
        });
    }

    public void setArrowDrawable(int res) {
        arrowView.setImageResource(res);
    }

    /**
     * Only "gone", "visible" and "invisible" change the setting; null or other text re-applies the
     * previous one. For example, "hidden" on a new row keeps the arrow visible.
     */
    public void setForwardVisibility(String visibility) {
        if (visibility != null) {
            if (visibility.equals("gone")) {
                forwardVisibility = View.GONE;
            } else if (visibility.equals("visible")) {
                forwardVisibility = View.VISIBLE;
            } else if (visibility.equals("invisible")) {
                forwardVisibility = View.INVISIBLE;
            }
        }
        arrowView.setVisibility(forwardVisibility);
    }

    public void setHeaderImage(int res) {
        Drawable img = getResources().getDrawable(res);
        titleView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    public void setTitleColor(String color){
        titleView.setTextColor(Color.parseColor(color));
    }

    public void setTitleSize(int size){
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    @Override
    public void setValue(String value) {
        // Unlike the switch rows, this writes the view on every call, even when PrefBase skips an
        // unchanged value. setValue("") on a row holding "x" stores "" and shows the placeholder.
        super.setValue(value);
        valueView.setText(displayValue);
    }

    public void setValueColor(String color){
        valueView.setTextColor(Color.parseColor(color));
    }

    public void setValueSize(int size){
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    protected PrefKeyValue() {
        super(null, null);
    }
}
