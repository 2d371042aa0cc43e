package com.example.threelibrary.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon view: it shows the image that the layout gives it, and names the icon that the code sets
 * (there is no icon font here).
 */
public class MaterialIconView extends AppCompatImageView {
    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(MaterialIconCatalog.Icon icon) {
        setContentDescription(icon.name().toLowerCase());
    }
}
