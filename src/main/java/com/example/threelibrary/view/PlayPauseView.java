/*
 * Draws its own round play/pause icon. playAnimation and pauseAnimation go through setPlaying,
 * which flips one flag, changes the accessibility description and requests a redraw. onDraw reads
 * that flag to draw either two bars or a triangle inside a stroked circle. Every size is taken
 * from the current width and height, so the icon scales with the layout.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player's play/pause button: a circle with a triangle while paused and two bars while playing.
 * playAnimation switches it to the playing look, pauseAnimation back.
 */
public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by each draw of the triangle and reset before use, so no path is allocated per frame.
     */
    private final Path path = new Path();
    private boolean playing;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        setClickable(true);
        setContentDescription("播放");
    }

    public boolean isPlaying() {
        return playing;
    }

    public void playAnimation() {
        setPlaying(true);
    }

    public void pauseAnimation() {
        setPlaying(false);
    }

    private void setPlaying(boolean value) {
        playing = value;
        setContentDescription(value ? "暂停" : "播放");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side. The circle's radius is reduced by the stroke width so the
        // stroke stays inside the view: for a 96×96 view, r is 48, the stroke is 4 and the circle
        // radius is 44, so the stroke spans 42 to 46.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 12f);
        canvas.drawCircle(w / 2f, h / 2f, r - paint.getStrokeWidth(), paint);
        paint.setStyle(Paint.Style.FILL);
        // s is the icon's half-extent. With r at 48, s is 19.2, and the bars run from centre−19.2
        // to centre−6.4 and from centre+6.4 to centre+19.2.
        float s = r / 2.5f;
        if (playing) {
            canvas.drawRect(w / 2f - s, h / 2f - s, w / 2f - s / 3f, h / 2f + s, paint);
            canvas.drawRect(w / 2f + s / 3f, h / 2f - s, w / 2f + s, h / 2f + s, paint);
        } else {
            path.reset();
            // The triangle's left edge sits at centre−s/2 and its tip at centre+s, so its bulk
            // lies right of centre.
            path.moveTo(w / 2f - s / 2f, h / 2f - s);
            path.lineTo(w / 2f + s, h / 2f);
            path.lineTo(w / 2f - s / 2f, h / 2f + s);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
