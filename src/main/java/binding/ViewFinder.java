package binding;

import android.view.View;

import butterknife.internal.Utils;

/**
 * Looks up the views of a generated view binding (ButterKnife's Utils under the names that
 * SubmitActivity_ViewBinding uses): a missing or mistyped view fails with the field named.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    public static View requireView(View source, int id, String what) {
        return Utils.findRequiredView(source, id, what);
    }

    public static <T> T requireViewAs(View source, int id, String what, Class<T> type) {
        return Utils.findRequiredViewAsType(source, id, what, type);
    }

    public static <T> T castView(View view, int id, String what, Class<T> type) {
        return Utils.castView(view, id, what, type);
    }
}
