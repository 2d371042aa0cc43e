package com.example.threelibrary.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The square picture of the circle headers: the same view as SquareImage, as tall as it is wide.
 */
public class SquareWidthImageView extends SquareImage {
    public SquareWidthImageView(Context context) {
        super(context);
    }

    public SquareWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
