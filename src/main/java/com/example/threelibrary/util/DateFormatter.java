package com.example.threelibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A post's time as the square list and the detail pages show it: relative wording while it is
 * recent (under a week), the date after that.
 */
public final class DateFormatter {
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateFormatter() {
    }

    /**
     * A timestamp (seconds or milliseconds, as TextNormalizer.normalizeTimestamp gives it) or a
     * "y-M-d HH:mm:ss" text; ParseException for anything else.
     */
    public static String format(String stamp) throws ParseException {
        Date date = parse(stamp);
        long ago = System.currentTimeMillis() - date.getTime();
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        }
        if (ago < DAY) {
            return ago / HOUR + "小时前";
        }
        if (ago < 7 * DAY) {
            return ago / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The same as format, under the name the square list uses. */
    public static String formatDate(String stamp) throws ParseException {
        return format(stamp);
    }

    private static Date parse(String stamp) throws ParseException {
        String s = TextNormalizer.normalizeTimestamp(stamp);
        if (s.matches("\\d+")) {
            return new Date(Long.parseLong(s));
        }
        return new SimpleDateFormat("y-M-d HH:mm:ss", Locale.US).parse(s);
    }
}
