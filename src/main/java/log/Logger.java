/*
 * Wraps android.util.Log at debug, info and error levels under one tag, except logWithTag, which
 * uses the caller's tag.
 */
package log;

import android.util.Log;

/**
 * The app's logger, on android.util.Log under the tag "Logger".
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    /**
     * A Throwable becomes its full stack trace; anything else goes through String.valueOf, so null
     * logs as "null".
     */
    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }

    public static void log(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void log(String label, Object value) {
        Log.d(TAG, label + " " + text(value));
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void info(Object msg) {
        Log.i(TAG, text(msg));
    }

    public static void info(String label, String msg) {
        Log.i(TAG, label + " " + msg);
    }

    public static void error(Object msg) {
        Log.e(TAG, text(msg));
    }

    /**
     * Here the Throwable is handed to Log itself, which adds its stack trace after msg, unlike
     * error(Object), which logs only the trace text.
     */
    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, text(t));
    }

    /** An error worth reporting: logged with its message. */
    public static void report(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
