/*
 * setAdapter wraps the caller's adapter in a WrapAdapter, which puts the header views first and
 * shifts every row position by the header count. The wrapper forwards the caller's change
 * notifications with that same shift. A second observer only triggers redraws, so dispatchDraw can
 * show or hide the empty text when the caller's adapter reports zero rows. Headers use view types
 * counting up from Integer.MIN_VALUE, and grid or staggered layout managers are told to span them
 * across the full width.
 */
package com.example.threelibrary.zujian;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views above the adapter's rows, and a text drawn in the free space
 * while the adapter has no rows.
 */
public class WrapRecyclerView extends RecyclerView {
    /**
     * Header index 0 has type Integer.MIN_VALUE, index 1 has MIN_VALUE+1, and so on.
     */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;

    /**
     * List order is adapter order: the header at index i sits at position i.
     */
    private final List<View> headers = new ArrayList<>();
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String emptyText;
    /**
     * inner is the caller's adapter; wrapper is what RecyclerView actually holds.
     */
    private Adapter inner;
    private WrapAdapter wrapper;

    /**
     * Only callbacks that can change the row count trigger a redraw, since the empty text depends
     * only on that count.
     */
    private final AdapterDataObserver redraw = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            invalidate();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            invalidate();
        }
    };

    public WrapRecyclerView(Context context) {
        this(context, null);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        emptyPaint.setColor(Color.GRAY);
        emptyPaint.setTextAlign(Paint.Align.CENTER);
        emptyPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Both observers come off the old adapter first, so it no longer redraws this view or
        // feeds a dropped wrapper.
        if (inner != null) inner.unregisterAdapterDataObserver(redraw);
        if (wrapper != null) wrapper.rows.unregisterAdapterDataObserver(wrapper.forward);
        inner = adapter;
        // Each call builds a fresh wrapper. A null adapter passes null to RecyclerView.
        wrapper = adapter == null ? null : new WrapAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(redraw);
        super.setAdapter(wrapper);
    }

    /** Adds a view above the rows; it spans the whole width. */
    public void addHeaderView(View view) {
        // Null and repeats are ignored. A repeat would map two positions to one View, and a View
        // can have only one parent.
        if (view == null || headers.contains(view)) return;
        headers.add(view);
        // The new header takes the last header position, just before the first row. With no
        // adapter set, there is nothing to notify; the count includes it once one is set.
        if (wrapper != null) wrapper.notifyItemInserted(headers.size() - 1);
    }

    /** The text shown while the adapter has no rows. */
    public void setEmptyText(String text) {
        emptyText = text;
        invalidate();
    }

    public void setEmptyMessage(String text) {
        setEmptyText(text);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The text is drawn only when an adapter is set and it reports zero rows. Headers are
        // still laid out, and the text goes below them.
        if (emptyText == null || emptyText.isEmpty() || inner == null || inner.getItemCount() > 0) return;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            // top ends at the lowest child's bottom, so the text clears every header.
            top = Math.max(top, getChildAt(i).getBottom());
        }
        float y = top + (getHeight() - top) / 2f;
        // The text is centred in the space left over. With less than three text heights left, it
        // goes two text heights below top instead. For a height of 1000 and text size 40, headers
        // ending at 400 put it at 700; headers ending at 900 leave 100, under 120, so it goes at
        // 980.
        if (getHeight() - top < emptyPaint.getTextSize() * 3) y = top + emptyPaint.getTextSize() * 2;
        canvas.drawText(emptyText, getWidth() / 2f, y, emptyPaint);
    }

    /** Header types are HEADER_TYPE_BASE + index; the subtraction overflows for any other type. */
    private boolean isHeaderType(int viewType) {
        // Header types give 0 to n−1. Row type 0 gives MIN_VALUE (negative) and type -1 gives
        // MAX_VALUE (beyond the header count), so both fail the range check.
        int index = viewType - HEADER_TYPE_BASE;
        return index >= 0 && index < headers.size();
    }

    /** Puts the header views before the rows of the adapter it wraps. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter<ViewHolder> rows;
        AdapterDataObserver forward;

        WrapAdapter(Adapter rows) {
            this.rows = rows;
            // Kept in forward so setAdapter can unregister it from the caller's adapter when the
            // adapter is replaced.
            rows.registerAdapterDataObserver(forward = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    // For example, with 2 headers, a change at row 3 is reported at position 5.
                    notifyItemRangeChanged(start + headers.size(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + headers.size(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headers.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headers.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    // Forwards a range move as one single-item move per item, from+i to to+i, each
                    // shifted by the header count.
                    for (int i = 0; i < count; i++) {
                        notifyItemMoved(from + i + headers.size(), to + i + headers.size());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return headers.size() + rows.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 headers, position 1 has type MIN_VALUE+1 and position 2 maps to row 0 of the
            // caller's adapter.
            if (position < headers.size()) return HEADER_TYPE_BASE + position;
            return rows.getItemViewType(position - headers.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (isHeaderType(viewType)) {
                View header = headers.get(viewType - HEADER_TYPE_BASE);
                // A View can have only one parent, so the header is detached from any earlier
                // parent before a new holder wraps it.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                // Default params are set only when the header has none, keeping any params the
                // caller already gave.
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                // The empty anonymous body exists because ViewHolder is abstract.
                return new ViewHolder(header) {
                };
            }
            return rows.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Headers need no binding; they show whatever their views already hold.
            if (position >= headers.size()) {
                rows.onBindViewHolder(holder, position - headers.size());
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (position >= headers.size()) {
                rows.onBindViewHolder(holder, position - headers.size(), payloads);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            // The full-span flag is set on attach, when the item's params belong to the layout
            // manager. Header holders aren't passed to the caller's adapter, which never created
            // them.
            if (isHeaderType(holder.getItemViewType())) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                rows.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!isHeaderType(holder.getItemViewType())) {
                rows.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            // This lookup is installed only when the adapter attaches, so a grid manager has to be
            // set before the adapter. It replaces any lookup set on the grid earlier.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Each header takes every span; each row takes one.
                        return position < headers.size() ? grid.getSpanCount() : 1;
                    }
                });
            }
            rows.onAttachedToRecyclerView(recyclerView);
        }
    }
}
