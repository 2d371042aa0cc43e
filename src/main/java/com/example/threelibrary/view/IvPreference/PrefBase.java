/*
 * Abstract LinearLayout base for preference rows, reading key, title, value, description and
 * header image from the IvPref styled attributes. It holds a raw value plus a display form derived
 * through an optional parser, and notifies a change listener only when the value really changes.
 * Every tap on the row goes to its own onClick, which calls an inner listener set by a containing
 * group, then an outside click listener, then a preference click listener. Subclasses override
 * setTitle and setValue, call up first, and then push the new state into their child views.
 */
package com.example.threelibrary.view.IvPreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.example.threelibrary.R;
import com.example.threelibrary.util.StringUtils2;

public abstract class PrefBase extends LinearLayout implements View.OnClickListener {

    /**
     * Maps a raw value to the text shown for it; the result becomes displayValue.
     */
    public interface ValueParser {
        String parseValue(String value);
    }

    public interface ValueChangeListener {
        void onValueChanged(PrefBase pref, String oldValue, String newValue);
    }

    public interface PrefClickListener {
        void onPrefClick(PrefBase pref);
    }

    protected String key;
    protected String title;
    protected String value;
    /**
     * Derived only inside setValue, so it stays null after construction even when the pref_value
     * attribute supplied a value.
     */
    protected String displayValue;
    protected Bundle data;
    protected String des;
    protected int headerImageRes;
    /**
     * Holds the listener passed to setOnClickListener, because that setter is overridden to store
     * it instead of replacing this view's own listener.
     */
    private OnClickListener clickListener;
    private OnClickListener innerClickListener;
    private ValueChangeListener valueChangeListener;
    private ValueParser valueParser;
    private PrefClickListener prefClickListener;

    protected PrefBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing string attributes come back null, and a missing header resource comes back as 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IvPref);
        key = a.getString(R.styleable.IvPref_pref_key);
        title = a.getString(R.styleable.IvPref_pref_title);
        value = a.getString(R.styleable.IvPref_pref_value);
        des = a.getString(R.styleable.IvPref_pref_des);
        headerImageRes = a.getResourceId(R.styleable.IvPref_pref_header,0);
        // Recycling must come after the last read from the TypedArray.
        a.recycle();
        setupClickable(context);
    }

    private void setupClickable(Context context) {
        setClickable(true);
        // Registers this object through the View's own setter by calling super, since the
        // overridden setOnClickListener would only store it.
        super.setOnClickListener(this);
    }

    public Bundle getData() {
        return data;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void onClick(View v) {
        if (innerClickListener != null) {
            innerClickListener.onClick(v);
        }
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        if (prefClickListener != null) {
            prefClickListener.onPrefClick(this);
        }
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    /**
     * Package-private; PrefGroup sets it to receive its items' taps.
     */
    void setInnerOnClickListener(OnClickListener l) {
        innerClickListener = l;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnPrefClickListener(PrefClickListener l) {
        this.prefClickListener = l;
    }

    /**
     * Only toggles clickability: a row that is not clickable no longer delivers taps to onClick,
     * and its appearance is unchanged.
     */
    public void setPrefEnabled(boolean enabled) {
        setClickable(enabled);
    }

    public void setPrefVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        setVisibility(visibility);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        // The listener fires only when StringUtils2.isEqual reports a difference; changing "a" to
        // "b" calls onValueChanged(this, "a", "b").
        if (!StringUtils2.isEqual(value, this.value)) {
            String oldValue = this.value;
            this.value = value;
            // The parser always sees the new raw value; without a parser, the display form equals
            // the raw value.
            if (valueParser != null) {
                displayValue = valueParser.parseValue(value);
            } else {
                displayValue = value;
            }
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(this, oldValue, this.value);
            }
        }
    }

    public void setValueChangeListener(ValueChangeListener l) {
        valueChangeListener = l;
    }

    /**
     * A parser set later does not recompute displayValue for the current value; it applies from
     * the next real change.
     */
    public void setValueParser(ValueParser l) {
        valueParser = l;
    }
}
