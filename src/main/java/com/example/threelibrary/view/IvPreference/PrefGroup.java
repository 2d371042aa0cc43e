/*
 * Vertical container preference that inflates R.layout.pref_group and keeps a snapshot of the
 * views that layout created; any later child counts as an item. Each item is added above the
 * bottom line: the line is detached, a divider is inserted if the current last child is an item,
 * and then the item is added and the line reattached at the end. PrefBase items route their taps
 * back to the group's onClick, which reports them to an item click listener. Keyed items are kept
 * in a map, so one value change listener can be set on all of them. The group title lives in a
 * ViewStub that is inflated only when a non-empty title is first set.
 */
package com.example.threelibrary.view.IvPreference;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;

import java.util.HashMap;
import java.util.Map;

public class PrefGroup extends PrefBase {

    public interface ItemPrefClickListener {
        void onItemPrefClick(PrefGroup prefGroup, PrefBase pref);
    }

    /**
     * Stays null until a non-empty title inflates the stub.
     */
    private TextView titleView;
    private View bottomLine;
    /**
     * Snapshot of the layout's own children, used by id to tell layout views apart from added
     * items.
     */
    private View[] childViews;
    private ItemPrefClickListener itemClickListener;
    private HashMap<String, PrefBase> itemMap;
    /**
     * Shared one-pixel-high params, applied each time the bottom line is reattached.
     */
    private LinearLayout.LayoutParams bottomLineParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 1);

    public PrefGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private View addDivider(int index) {
        // Each divider is one pixel high and full width, inset on the left by
        // pref_divider_margin_horizontal. addViewInLayout skips requestLayout, and an index of -1
        // appends the divider as the last child.
        int margin = getResources().getDimensionPixelOffset(R.dimen.pref_divider_margin_horizontal);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(margin, 0, 0, 0);
        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.list_divider_color);
        super.addViewInLayout(divider, index, lp);
        return divider;
    }

    private void registerItem(PrefBase pref) {
        if (pref == null) {
            return;
        }
        if (itemMap == null) {
            itemMap = new HashMap<String, PrefBase>();
        }
        String key = pref.getKey();
        // The first registered pref wins for a key; later prefs with the same key, or with a null
        // or empty key, are left out of the map.
        if (!TextUtils.isEmpty(key)) {
            PrefBase p = itemMap.get(key);
            if (p == null) {
                itemMap.put(key, pref);
            }
        }
    }

    private void setGroupTitle(String title) {
        // A null or empty title leaves the current title untouched. The stub is inflated once, and
        // later calls reuse titleView.
        if (!TextUtils.isEmpty(title)) {
            if (titleView == null) {
                ViewStub stub = findViewById(R.id.pref_group_title_stub);
                stub.inflate();
                titleView = findViewById(R.id.pref_group_title);
            }
            titleView.setText(title);
        }
    }

    private void initLayout(Context context) {
        // Inflating into this calls addView while childViews is still null, so the layout's own
        // views take the plain path in addView.
        LinearLayout.inflate(context, R.layout.pref_group, this);
        findViewById(R.id.pref_group_top_line);
        bottomLine = findViewById(R.id.pref_group_bottom_line);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setGroupTitle(title);

        // Remember the views that come from the group's own layout
        int count = getChildCount();
        childViews = new View[count];
        for (int i = 0; i < count; i++) {
            childViews[i] = getChildAt(i);
        }
    }

    private boolean containsChildView(View child) {
        // Null only during initLayout's inflate, so every view added then counts as part of the
        // layout.
        if (childViews == null) {
            return true;
        }
        for (View v : childViews) {
            // Matches by view id, not by identity, so an added view that shares an id with a
            // layout view is treated as part of the layout.
            if (v.getId() == child.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        boolean containsChild = containsChildView(child);
        if (containsChild) {
            super.addView(child, params);
        } else {
            // Detaching first lets the divider and new item land above the bottom line instead of
            // below it.
            detachViewFromParent(bottomLine);
            int count = getChildCount();
            // For the first item, the last child is a layout view, so no divider is added. For the
            // second item, the last child is the first item, so a divider goes between them.
            if (count != 0) {
                View lastChild = getChildAt(count - 1);
                boolean isChildOfPrefGroup = containsChildView(lastChild);
                if (!isChildOfPrefGroup) {
                    addDivider(-1);
                }
            }
            super.addView(child, params);
            // An index of -1 puts the bottom line back as the last child.
            attachViewToParent(bottomLine, -1, bottomLineParams);

            if (child instanceof PrefBase) {
                PrefBase pref = (PrefBase) child;
                // The item's PrefBase.onClick calls this group's onClick with the item as v.
                pref.setInnerOnClickListener(this);
                registerItem(pref);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof PrefBase) {
            ItemPrefClickListener l = itemClickListener;
            if (l != null) {
                l.onItemPrefClick(this, (PrefBase) v);
            }
        }
    }

    public void setOnItemPrefClickListener(ItemPrefClickListener l) {
        itemClickListener = l;
    }

    public void setOnItemPrefValueChangeListener(PrefBase.ValueChangeListener l) {
        // Reaches only items already in the map, so items added later or without a key get no
        // listener from this call.
        if (itemMap == null) {
            return;
        }
        for (Map.Entry<String, PrefBase> entry : itemMap.entrySet()) {
            PrefBase value = entry.getValue();
            value.setValueChangeListener(l);
        }
    }


    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    /**
     * Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on text it cannot parse.
     */
    public void setTitleBackground(String color){
        titleView.setBackgroundColor(Color.parseColor(color));
    }

    public void setTitleColor(String color){
        titleView.setTextColor(Color.parseColor(color));
    }

    public void setTitleSize(int size){
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    public void setmTvTitleVisible(int visible) {
        titleView.setVisibility(visible);
    }

    @Override
    public void setTitle(String title) {
        // Stores the title through PrefBase, then inflates the title stub if needed and shows the
        // title.
        super.setTitle(title);
        setGroupTitle(title);
    }
}
