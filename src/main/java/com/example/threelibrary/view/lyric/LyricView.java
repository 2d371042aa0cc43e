/*
 * Parses LRC text into two parallel lists, times and lines, kept in ascending time order.
 * setCurrentTimeMillis picks the highlighted index, and onDraw shifts all lines so that index sits
 * at mid-height. setLyricContent rebuilds both lists and resets the highlight and any drag. While
 * touchable, a drag moves every line by dragOffset until the finger lifts.
 */
package com.example.threelibrary.view.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows an LRC lyric ("[mm:ss.xx]text" lines), the line being sung in the highlight colour and
 * centred; a drag scrolls the lines when touchable. Text without time tags is shown as it is.
 */
public class LyricView extends View {
    /**
     * Group 1 is minutes and group 2 seconds. Optional group 3 is the fraction after '.' or ':'.
     */
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");
    /**
     * Same size as lines, index for index, and kept ascending. Only add inserts into either list.
     */
    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int highLightColor = Color.YELLOW;
    /**
     * -1 means no line's time has come yet.
     */
    private int current = -1;
    private boolean touchable;
    private float dragOffset, lastY;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16f);
    }

    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setHighLightTextColor(int color) {
        highLightColor = color;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** Parses the lyric; null or empty text shows "暂无歌词" (no lyrics). */
    public void setLyricContent(String content) {
        times.clear();
        lines.clear();
        current = -1;
        dragOffset = 0;
        if (content != null) {
            for (String raw : content.split("\\r?\\n")) {
                Matcher m = TAG.matcher(raw);
                int end = 0;
                List<Long> stamps = new ArrayList<>();
                // Only tags at the very start, back to back, are read; the loop stops at the first
                // tag that doesn't begin where the last one ended. "[00:12.5][01:02.50]Hi" gives
                // stamps 12500 and 62500, each with text "Hi".
                while (m.find() && m.start() == end) {
                    // Pads or cuts the fraction to three digits of milliseconds: "5" becomes 500,
                    // "50" becomes 500, and "1234" becomes 123.
                    String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                    stamps.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + Long.parseLong(frac));
                    end = m.end();
                }
                String text = raw.substring(end).trim();
                if (stamps.isEmpty()) {
                    // Untagged text is kept unless it starts with '['. It gets the largest time so
                    // far (0 if none), so plain text without tags shows in its original order.
                    if (!text.isEmpty() && !text.startsWith("[")) {
                        add(times.isEmpty() ? 0 : times.get(times.size() - 1), text);
                    }
                } else {
                    for (long t : stamps) {
                        add(t, text);
                    }
                }
            }
        }
        // Keeps at least one line. setCurrentTimeMillis(0) then selects this placeholder because
        // its time is 0.
        if (lines.isEmpty()) {
            add(0, "暂无歌词");
        }
        setCurrentTimeMillis(0);
        setContentDescription(android.text.TextUtils.join("\n", lines));
    }

    private void add(long time, String text) {
        int i = 0;
        // Inserts after every entry whose time is ≤ the new one, so lines with equal times keep
        // their insertion order. Each add is a linear scan.
        while (i < times.size() && times.get(i) <= time) {
            i++;
        }
        times.add(i, time);
        lines.add(i, text);
    }

    /** Highlights the last line whose time has come. */
    public void setCurrentTimeMillis(long millis) {
        // Takes the last index whose time is ≤ millis: with times 0, 12500 and 62500, 30000 ms
        // selects index 1. A redraw happens only when the index changes.
        int line = -1;
        for (int i = 0; i < times.size() && times.get(i) <= millis; i++) {
            line = i;
        }
        if (line != current) {
            current = line;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragOffset += event.getY() - lastY;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dragOffset = 0;
            invalidate();
        }
        // Recorded on every event, including DOWN, so each MOVE adds only the delta since the
        // previous event. UP resets the offset so the lines snap back.
        lastY = event.getY();
        // Claiming the whole gesture is what makes the MOVE and UP events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineHeight = paint.getTextSize() * 1.8f;
        float centreY = getHeight() / 2f + dragOffset - Math.max(current, 0) * lineHeight;
        for (int i = 0; i < lines.size(); i++) {
            paint.setColor(i == current ? highLightColor : Color.LTGRAY);
            canvas.drawText(lines.get(i), getWidth() / 2f, centreY + i * lineHeight, paint);
        }
    }
}
