/*
 * Switch-style preference row whose on/off state is the inherited string value read as a boolean.
 * setValue stores the value through PrefBase and then mirrors it onto the switch button, while
 * setTitle and setHeaderImage update the title text view.
 */
package com.example.threelibrary.view.IvPreference;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.view.switchbutton.SwitchButton;

public class BabySwitch extends PrefBase {
    private SwitchButton switchButton;
    private TextView titleView;

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so null, empty or any
     * other text reads as off.
     */
    public boolean isOn() {
        return Boolean.parseBoolean(value);
    }

    public void setHeaderImage(int res) {
        Drawable img = getResources().getDrawable(res);
        titleView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    public void setValue(String value) {
        // An unchanged value returns early, so neither the change listener nor the switch is
        // touched again.
        if (!StringUtils2.isEqual(this.value, value)) {
            super.setValue(value);
            switchButton.setChecked(isOn());
        }
    }

    public void setValue(boolean isOn) {
        setValue(Boolean.toString(isOn));
    }

    protected BabySwitch() {
        super(null, null);
    }
}
