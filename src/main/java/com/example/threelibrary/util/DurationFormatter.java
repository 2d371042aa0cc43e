/*
 * Splits a millisecond count into whole minutes, the seconds left within the minute and the
 * leftover milliseconds; null counts as 0 and gives "0毫秒".
 */
package com.example.threelibrary.util;

/** A span of milliseconds as text for the logs: 754 -> "754毫秒", 83500 -> "1分23秒500毫秒". */
public class DurationFormatter {
    public static String format(Long millis) {
        long ms = millis == null ? 0 : millis;
        long minutes = ms / 60000, seconds = ms / 1000 % 60, rest = ms % 1000;
        StringBuilder sb = new StringBuilder();
        if (minutes > 0) {
            sb.append(minutes).append("分");
        }
        // Seconds show whenever minutes do, so 60000 gives "1分0秒0毫秒".
        if (minutes > 0 || seconds > 0) {
            sb.append(seconds).append("秒");
        }
        return sb.append(rest).append("毫秒").toString();
    }
}
