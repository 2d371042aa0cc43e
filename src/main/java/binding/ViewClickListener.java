package binding;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The click listener of a generated view binding (ButterKnife's DebouncingOnClickListener under
 * the name that SubmitActivity_ViewBinding uses): repeated clicks in the same frame count once.
 */
public abstract class ViewClickListener extends DebouncingOnClickListener {
    @Override
    public final void doClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
