/*
 * Binds SubmitActivity's views from the inflated layout into its public fields, and routes clicks
 * on the date label and the submit button to getEvent, which tells them apart by view id.
 */
package com.belsatra.futuremail;

import binding.ViewClickListener;
import binding.ViewFinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

public class SubmitActivity_ViewBinding implements Unbinder {
    public SubmitActivity_ViewBinding(final SubmitActivity target, View source) {
        target.checkbox = ViewFinder.requireViewAs(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);

        target.open_box = ViewFinder.requireViewAs(source, R.id.open_box, "field 'open_box'", CheckBox.class);

        target.page_mail = ViewFinder.requireViewAs(source, R.id.page_mail, "field 'page_mail'", LinearLayout.class);

        // day_select is looked up once as a plain View so the same object is both cast into the
        // field and given the click listener; the description names both the field and getEvent,
        // since this view serves both.
        View view = ViewFinder.requireView(source, R.id.day_select, "field 'day_select' and method 'getEvent'");
        target.day_select = ViewFinder.castView(view, R.id.day_select, "field 'day_select'", TextView.class);
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View p0) {
                target.getEvent(p0);
            }
        });

        target.radioGroup1 = ViewFinder.requireViewAs(source, R.id.radioGroup1, "field 'radioGroup1'", RadioGroup.class);

        View view2 = ViewFinder.requireView(source, R.id.submit, "field 'submit' and method 'getEvent'");
        target.submit = ViewFinder.castView(view2, R.id.submit, "field 'submit'", LinearLayout.class);
        view2.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View p0) {
                target.getEvent(p0);
            }
        });

        target.email = ViewFinder.requireViewAs(source, R.id.email, "field 'email'", EditText.class);

        target.toName = ViewFinder.requireViewAs(source, R.id.toName, "field 'toName'", EditText.class);

        target.toTel = ViewFinder.requireViewAs(source, R.id.toTel, "field 'toTel'", EditText.class);

        target.toAddress = ViewFinder.requireViewAs(source, R.id.toAddress, "field 'toAddress'", EditText.class);
    }

    /**
     * Nothing is released here: the fields and click listeners set in the constructor stay in
     * place after unbind.
     */
    @Override
    public void unbind() {
    }
}
