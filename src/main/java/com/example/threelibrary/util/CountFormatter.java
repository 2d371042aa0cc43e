package com.example.threelibrary.util;

/** Play counts for display: as they are under 10,000, then in 万 (ten thousands) or 亿 with one decimal. */
public final class CountFormatter {
    private CountFormatter() {
    }

    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(0, count));
        }
        if (count < 100000000L) {
            return trim(count / 10000.0) + "万";
        }
        return trim(count / 100000000.0) + "亿";
    }

    private static String trim(double value) {
        String s = String.format(java.util.Locale.ROOT, "%.1f", Math.floor(value * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
