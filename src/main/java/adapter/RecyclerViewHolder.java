package adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.threelibrary.util.TrStatic;

/**
 * Holder of one BaseRecyclerAdapter row: finds the row's views once and fills them.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /** A slot for an adapter nested in this row (a photo grid), kept across binds; null at first. */
    public BaseRecyclerAdapter adapter;
    /** The position this holder was last bound to. */
    int boundPosition = RecyclerView.NO_POSITION;

    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T findView(int id) {
        return getView(id);
    }

    public <T extends View> T findViewById(int id) {
        return getView(id);
    }

    public TextView setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return view;
    }

    public TextView setTextById(int id, CharSequence text) {
        return setText(id, text);
    }

    public TextView setIntById(int id, int value) {
        return setText(id, String.valueOf(value));
    }

    public TextView setNumberText(int id, int number) {
        return setText(id, String.valueOf(number));
    }

    public ImageView setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return view;
    }

    /** Loads an image by URL (a relative path is put on the image host). */
    public ImageView loadImage(int id, String url, Context context) {
        ImageView view = getView(id);
        TrStatic.loadImage(view, url, context);
        return view;
    }

    /** Loads an image into a view of the given width. */
    public ImageView loadImage(int id, String url, Context context, int width) {
        ImageView view = getView(id);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            view.setLayoutParams(lp);
        }
        TrStatic.loadImage(view, url, context);
        return view;
    }

    /** Loads a drawable resource (an animated one plays). */
    public ImageView loadImage(int id, int resId, Context context) {
        ImageView view = getView(id);
        Glide.with(context).load(resId).into(view);
        return view;
    }

    public ImageView setImage(int id, String url, Context context) {
        return loadImage(id, url, context);
    }

    public ImageView setImageUrl(int id, String url, Context context) {
        return loadImage(id, url, context);
    }

    public void setRecyclable(boolean recyclable) {
        setIsRecyclable(recyclable);
    }
}
