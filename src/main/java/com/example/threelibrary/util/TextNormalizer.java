package com.example.threelibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the server sends them (seconds or milliseconds) and as the screens show them. */
public final class TextNormalizer {
    private TextNormalizer() {
    }

    /** A timestamp in milliseconds: a 10-digit (seconds) value gets "000" added; other text is trimmed. */
    public static String normalizeTimestamp(String stamp) {
        if (stamp == null) {
            return "";
        }
        String s = stamp.trim();
        if (s.matches("\\d{1,10}")) {
            return String.valueOf(Long.parseLong(s) * 1000L);
        }
        return s;
    }

    /** "y-M-d HH:mm:ss" (local time) to its milliseconds, as text. */
    public static String dateToTimestamp(String date) throws ParseException {
        Date d = new SimpleDateFormat("y-M-d HH:mm:ss", Locale.US).parse(date);
        return String.valueOf(d.getTime());
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A timestamp (seconds or milliseconds) as "yyyy-MM-dd"; other text is given back as it is. */
    public static String formatDate(String stamp) {
        String ms = normalizeTimestamp(stamp);
        if (!ms.matches("\\d+")) {
            return ms;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(ms)));
    }
}
