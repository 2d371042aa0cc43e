package task;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread, now or after a delay. init is called once by the Application. */
public final class ThreadUtil {
    private static Handler mainHandler;

    private ThreadUtil() {
    }

    public static void init(Application application) {
        mainHandler = new Handler(application.getMainLooper());
    }

    /** Runs task on the main thread after delayMillis. */
    public static void runDelayed(Runnable task, long delayMillis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delayMillis);
    }
}
