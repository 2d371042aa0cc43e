package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The recycler adapter of the whole tree. It keeps its own copy of the items, so a caller that
 * also keeps a list adds a page to both. Each item's layout id is its view type. Subclasses give
 * the layout under one of getLayoutId/getItemLayoutId/getItemLayout (or pass it to the
 * constructor) and bind the row under one of convert/bindData/bindItem.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    /** Taps on whole rows. */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerViewHolder holder, int position);
    }

    protected final List<T> data = new ArrayList<>();
    private final int layoutId;
    private OnItemClickListener itemClickListener;
    private boolean loadMoreEnabled;
    private boolean headerFooterEnabled;

    public BaseRecyclerAdapter(Collection<? extends T> items) {
        this(items, 0);
    }

    public BaseRecyclerAdapter(Collection<? extends T> items, int layoutId) {
        if (items != null) data.addAll(items);
        this.layoutId = layoutId;
    }

    // ---- the row hooks ----

    protected int getLayoutId(T item) {
        return getItemLayoutId(item);
    }

    protected int getItemLayoutId(T item) {
        return getItemLayout(item);
    }

    protected int getItemLayout(T item) {
        if (layoutId == 0) throw new IllegalStateException("no row layout given");
        return layoutId;
    }

    protected void convert(RecyclerViewHolder holder, T item, int position, int viewType) {
        bindData(holder, item, position, viewType);
    }

    protected void bindData(RecyclerViewHolder holder, T item, int position, int viewType) {
        bindItem(holder, item, position, viewType);
    }

    protected void bindItem(RecyclerViewHolder holder, T item, int position, int viewType) {
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutId(data.get(position));
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        holder.boundPosition = position;
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, holder, holder.boundPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemClickListener.onItemLongClick(v, holder, holder.boundPosition);
                }
            });
        }
        convert(holder, data.get(position), position, holder.getItemViewType());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // ---- the items ----

    /** Shows exactly the given items. */
    public void setData(Collection<? extends T> items) {
        copyFrom(items);
        notifyDataSetChanged();
    }

    public void refresh(Collection<? extends T> items) {
        setData(items);
    }

    public void replaceData(Collection<? extends T> items) {
        setData(items);
    }

    public void updateData(Collection<? extends T> items) {
        setData(items);
    }

    public void notifyDataChanged(Collection<? extends T> items) {
        setData(items);
    }

    /** Redraws every row, for items changed in place. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Appends a page of items. */
    public void addData(Collection<? extends T> items) {
        if (items == null || items.isEmpty()) return;
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void appendData(Collection<? extends T> items) {
        addData(items);
    }

    /** Takes the given items and redraws only the row at position. */
    public void updateItem(Collection<? extends T> items, int position) {
        copyFrom(items);
        if (position >= 0 && position < data.size()) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void refreshItem(Collection<? extends T> items, int position) {
        updateItem(items, position);
    }

    public void notifyItemChanged(Collection<? extends T> items, int position) {
        updateItem(items, position);
    }

    /** Shows newItems, animating only the rows that differ from oldItems (compared by equals). */
    public void setDataWithDiff(final List<? extends T> newItems, final List<? extends T> oldItems) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                Object a = oldItems.get(oldPos);
                return a == null ? newItems.get(newPos) == null : a.equals(newItems.get(newPos));
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                return areItemsTheSame(oldPos, newPos);
            }
        });
        copyFrom(newItems);
        diff.dispatchUpdatesTo(this);
    }

    private void copyFrom(Collection<? extends T> items) {
        List<T> copy = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        data.clear();
        data.addAll(copy);
    }

    // ---- switches ----

    /** Paging is driven by the screen's refresh layout; this adapter adds no load-more row. */
    public BaseRecyclerAdapter<T> setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        return this;
    }

    /** Header rows are added through WrapRecyclerView.addHeaderView, not by this adapter. */
    public BaseRecyclerAdapter<T> setHeaderFooterEnabled(boolean enabled) {
        this.headerFooterEnabled = enabled;
        return this;
    }

    public RecyclerView.Adapter<RecyclerViewHolder> build() {
        return this;
    }
}
