/*
 * Preference row with title, description and header image views, whose setters keep the inherited
 * fields in step and hide a view when there is nothing to show.
 */
package com.example.threelibrary.view.IvPreference;

import android.widget.ImageView;
import android.widget.TextView;

public class LeaderPref extends PrefBase {
    private TextView titleView;
    private TextView desView;
    private ImageView headerImageView;

    public void setDesText(String text) {
        // Null or empty text hides the description view and leaves the stored des field as it was.
        if (text != null && !text.equals("")) {
            this.des = text;
            desView.setVisibility(VISIBLE);
            desView.setText(text);
        } else {
            desView.setVisibility(GONE);
        }
    }

    public void setHeaderImage(int res) {
        // A resource id of 0 means no image, so the view is hidden instead of loaded.
        if (res == 0){
            headerImageView.setVisibility(GONE);
            return;
        }
        headerImageView.setVisibility(VISIBLE);
        headerImageView.setImageResource(res);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    protected LeaderPref() {
        super(null, null);
    }
}
