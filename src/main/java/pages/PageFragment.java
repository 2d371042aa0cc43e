/*
 * Builds the settings page in code as a vertical list of two rows. The first is a switch whose
 * state is read from and written to "dark_mode" in the "MEIWEI" preferences. The second is a text
 * row that opens the read-aloud settings screen.
 */
package pages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.threelibrary.BaseFragment;

/**
 * Route 2029, the general settings ("通用设置"): the dark title bar switch that the screens read
 * from the "MEIWEI" preferences ("dark_mode"), and the read-aloud setting screen.
 */
public class PageFragment extends BaseFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        Context ctx = inflater.getContext();
        LinearLayout page = new LinearLayout(ctx);
        page.setOrientation(LinearLayout.VERTICAL);

        final SharedPreferences prefs = ctx.getSharedPreferences("MEIWEI", Context.MODE_PRIVATE);
        Switch darkMode = new Switch(ctx);
        darkMode.setText("夜间模式");
        // With nothing stored yet, the switch starts off.
        darkMode.setChecked(prefs.getBoolean("dark_mode", false));
        darkMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // apply() writes the new value in the background; each flip replaces the stored
                // value.
                prefs.edit().putBoolean("dark_mode", checked).apply();
            }
        });
        page.addView(row(darkMode));

        TextView readSetting = new TextView(ctx);
        readSetting.setText("朗读设置");
        readSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is named by its class-name string, so this page compiles without
                // referring to that class; a wrong name fails only when tapped.
                openActivity(new Intent().setClassName(getContextSafely(), "com.example.threelibrary.ReadSettingActivity"));
            }
        });
        page.addView(row(readSetting));
        return page;
    }

    /**
     * Turns 16dp of padding into pixels for the device, for example 48 px at a density of 3, and
     * sets 16sp text. It returns the same view styled, not a wrapper.
     */
    private View row(TextView view) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                view.getResources().getDisplayMetrics());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
