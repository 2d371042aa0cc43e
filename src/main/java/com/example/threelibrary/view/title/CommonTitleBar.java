/*
 * Builds its whole layout in code: a back button, a weighted centre frame stacking the title over
 * a hidden search box, and a hidden "搜索" text. Clicks, keyboard actions, text edits and focus
 * changes go to three optional listener fields, each checked for null when an event fires, so they
 * can be set in any order. Setting a text-change or focus listener is what swaps the title for the
 * search box and button. No method here switches back to the title.
 */
package com.example.threelibrary.view.title;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;

/**
 * Title bar: a back button on the left, a title in the middle and, once a screen listens to its
 * text or focus, a search box with a clear icon and a "搜索" button instead of the title.
 * Actions reported to the TitleBarListener: 2 the back button, 3 the "搜索" button and 6 the
 * keyboard's search key, the last two with the box's text.
 */
public class CommonTitleBar extends LinearLayout {
    /**
     * These are the action argument of onAction. Extra is null for the back button and the box's
     * current text, possibly empty, for the other two.
     */
    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;
    public static final int ACTION_SEARCH_SUBMIT = 6;

    /**
     * One callback for all three actions, told apart by the action code.
     */
    public interface TitleBarListener {
        void onAction(View v, int action, String extra);
    }

    /**
     * Mirrors TextWatcher so a screen can follow the search box's edits through this bar.
     */
    public interface TextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public interface FocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /**
     * Exposes the same EditText that getCenterSearchEditText returns.
     */
    public EditText centerSearchEditText;
    private final ImageButton leftImageButton;
    private final TextView centerTextView;
    private final LinearLayout searchBox;
    private final ImageView centerSearchRightImageView;
    private final TextView rightTextView;
    private TitleBarListener listener;
    private TextChangeListener textChangeListener;
    private FocusListener focusListener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Matches the 48dp square of the back button.
        setMinimumHeight(dp(48));

        leftImageButton = new ImageButton(context);
        leftImageButton.setImageResource(R.drawable.mdi_arrow_left);
        leftImageButton.setBackgroundColor(Color.TRANSPARENT);
        leftImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAction(v, ACTION_LEFT_BUTTON, null);
            }
        });
        addView(leftImageButton, new LayoutParams(dp(48), dp(48)));

        // The frame overlaps the title and the search box in one slot. After showSearch only the
        // box is visible.
        FrameLayout center = new FrameLayout(context);
        centerTextView = new TextView(context);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTextView.setGravity(Gravity.CENTER);
        centerTextView.setSingleLine(true);
        center.addView(centerTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        searchBox = new LinearLayout(context);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        centerSearchEditText = new EditText(context);
        centerSearchEditText.setSingleLine(true);
        centerSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        centerSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        centerSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions, or with no listener, leaves the keyboard's
                // default handling. Returning true consumes the search key.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || listener == null) return false;
                listener.onAction(v, ACTION_SEARCH_SUBMIT, v.getText().toString());
                return true;
            }
        });
        // Registered once. Each callback reads textChangeListener when it fires, so a listener set
        // later takes effect without registering again.
        centerSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) textChangeListener.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) textChangeListener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) textChangeListener.afterTextChanged(s);
            }
        });
        centerSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusListener != null) focusListener.onFocusChange(v, hasFocus);
            }
        });
        // Zero width with weight 1 gives the field all the row except the 32dp clear icon.
        searchBox.addView(centerSearchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        centerSearchRightImageView = new ImageView(context);
        centerSearchRightImageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        centerSearchRightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") goes through the text watcher, so a text-change listener sees
                // clearing as an ordinary edit.
                centerSearchEditText.setText("");
            }
        });
        searchBox.addView(centerSearchRightImageView, new LayoutParams(dp(32), dp(32)));
        // The box and the right text start GONE, so a bar with no listeners shows only the back
        // arrow and the title.
        searchBox.setVisibility(GONE);
        center.addView(searchBox, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Weight 1 fills the space between the back button and the right text, which takes no
        // space while GONE.
        addView(center, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightTextView = new TextView(context);
        rightTextView.setText("搜索");
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setPadding(dp(12), dp(8), dp(12), dp(8));
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAction(v, ACTION_RIGHT_TEXT, centerSearchEditText.getText().toString());
            }
        });
        rightTextView.setVisibility(GONE);
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: at density 1.5, dp(48) is 72 and dp(12) is 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Swaps the title for the search box and its button. */
    private void showSearch() {
        centerTextView.setVisibility(GONE);
        searchBox.setVisibility(VISIBLE);
        rightTextView.setVisibility(VISIBLE);
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public EditText getCenterSearchEditText() {
        return centerSearchEditText;
    }

    public ImageView getCenterSearchRightImageView() {
        return centerSearchRightImageView;
    }

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    /**
     * Any call, even with null, switches the bar to search mode.
     */
    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
        showSearch();
    }

    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
        showSearch();
    }
}
