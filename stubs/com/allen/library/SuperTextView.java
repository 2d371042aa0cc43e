// Stand-in for SuperTextView (com.allen.library is not served): a row with a left icon, left
// text, centre text, right text (with an optional drawable) and a right check box. android:text
// in a layout gives the left text.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {
    private final ImageView leftIcon;
    private final TextView leftText, centerText, rightText;
    private final CheckBox checkBox;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        leftIcon = new ImageView(context);
        leftIcon.setVisibility(GONE);
        addView(leftIcon, new LayoutParams(pad * 2, pad * 2));
        leftText = new TextView(context);
        leftText.setPadding(pad / 2, 0, pad / 2, 0);
        addView(leftText);
        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        addView(centerText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightText = new TextView(context);
        addView(rightText);
        checkBox = new CheckBox(context);
        checkBox.setVisibility(GONE);
        addView(checkBox);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        leftText.setText(a.getText(0));
        a.recycle();
    }

    public SuperTextView setLeftString(CharSequence text) {
        leftText.setText(text);
        return this;
    }

    public SuperTextView setCenterString(CharSequence text) {
        centerText.setText(text);
        return this;
    }

    public SuperTextView setRightString(CharSequence text) {
        rightText.setText(text);
        return this;
    }

    public SuperTextView setRightTextColor(int color) {
        rightText.setTextColor(color);
        return this;
    }

    /** A drawable to the right of the right text; null removes it. */
    public SuperTextView setRightTvDrawableRight(Drawable drawable) {
        if (drawable != null) drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rightText.setCompoundDrawables(null, null, drawable, null);
        return this;
    }

    public SuperTextView setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
        return this;
    }

    /** Shows the right check box with this state. */
    public SuperTextView setCbChecked(boolean checked) {
        checkBox.setVisibility(VISIBLE);
        checkBox.setChecked(checked);
        return this;
    }

    public boolean getCbisChecked() {
        return checkBox.isChecked();
    }

    /** Whether a tap on the check box itself toggles it (false leaves the row's click to decide). */
    public SuperTextView setCbClickable(boolean clickable) {
        checkBox.setClickable(clickable);
        return this;
    }

    public ImageView getLeftIconIV() {
        leftIcon.setVisibility(VISIBLE);
        return leftIcon;
    }

    public TextView getLeftTextView() {
        return leftText;
    }

    public TextView getCenterTextView() {
        return centerText;
    }

    public TextView getRightTextView() {
        return rightText;
    }
}
