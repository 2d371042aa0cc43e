/*
 * Wires HomeActivity's views by hand. mail_box and mail_count are stored as fields. Clicks on
 * mail_box, write, find and user all go through debouncing listeners to getEvent, which tells them
 * apart by view id. Each lookup fails if its id is missing from the root view. unbind clears the
 * two fields and the target, and a second unbind throws IllegalStateException.
 */
package com.belsatra.futuremail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
    private HomeActivity target;

    public HomeActivity_ViewBinding(final HomeActivity target, View view) {
        this.target = target;
        // mail_box is both a field and a click source, so its view is looked up once and used for
        // both.
        View view2 = Utils.findRequiredView(view, R.id.mail_box, "field 'mail_box' and method 'getEvent'");
        target.mail_box = Utils.castView(view2, R.id.mail_box, "field 'mail_box'", LinearLayout.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.getEvent(p);
            }
        });
        target.mail_count = Utils.findRequiredViewAsType(view, R.id.mail_count, "field 'mail_count'", TextView.class);
        // write, find and user are click-only: no field holds them, so unbind has nothing to clear
        // for them.
        Utils.findRequiredView(view, R.id.write, "method 'getEvent'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.getEvent(p);
            }
        });
        Utils.findRequiredView(view, R.id.find, "method 'getEvent'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.getEvent(p);
            }
        });
        Utils.findRequiredView(view, R.id.user, "method 'getEvent'").setOnClickListener(new DebouncingOnClickListener() {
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
        target.mail_box = null;
        target.mail_count = null;
        target = null;
    }
}
