/*
 * Wires FindActivity's views by hand. The constructor looks up img and down in the given root view
 * and fails if either id is missing. Clicks on down are passed through a debouncing listener to
 * getEvent. unbind clears both fields and the target, so a second unbind throws
 * IllegalStateException.
 */
package com.belsatra.futuremail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FindActivity_ViewBinding implements Unbinder {
    private FindActivity target;

    public FindActivity_ViewBinding(final FindActivity target, View view) {
        this.target = target;
        target.img = Utils.findRequiredViewAsType(view, R.id.img, "field 'img'", ImageView.class);
        // down is both a field and a click source, so its view is looked up once and then cast and
        // given the listener.
        View view2 = Utils.findRequiredView(view, R.id.down, "field 'down' and method 'getEvent'");
        target.down = Utils.castView(view2, R.id.down, "field 'down'", TextView.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.getEvent(p);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.img = null;
        target.down = null;
        target = null;
    }
}
