package com.belsatra.futuremail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.threelibrary.AppConfig;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * The shared base of the app's tests: one stand-in server for the whole run, where the build's
 * futuremail.server setting points the app, the app's own Application from the manifest, and helpers that
 * let the main looper run while the app's requests go to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StandInServer server = startServer();

    /** Starts the stand-in server where the build's futuremail.server setting points the app. */
    private static StandInServer startServer() {
        return StandInServer.start(java.net.URI.create(System.getProperty("futuremail.server")).getPort());
    }

    /**
     * Clears what outlives a test in static fields of the libraries: EventBus's default bus (screens of
     * earlier tests stay registered on it), FileProvider's path cache (it keeps an earlier test's
     * folders), PictureSelector's double-tap guard (the clock starts again in every test) and xUtils'
     * request threads left waiting for the test's main looper.
     */
    @org.junit.After
    public void clearLibraryState() throws Exception {
        java.lang.reflect.Field field = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        field = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        field.setAccessible(true);
        ((java.util.Map<?, ?>) field.get(null)).clear();
        allowPicking();
        // xUtils' request threads that wait for the main thread to judge a cached answer: that message
        // went with this test's main looper, so they would hold one of the library's five threads for good.
        // Let go, they end their requests as cancelled. Answers still under way reach the main looper before
        // it is cleared after this test, not in the next test's start
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            if (frames.length > 2 && "wait".equals(frames[0].getMethodName()) && "org.xutils.http.HttpTask".equals(frames[2].getClassName())) {
                thread.getKey().interrupt();
            }
        }
        long end = System.currentTimeMillis() + 2000;
        while (requestsUnderWay() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** Whether xUtils still runs a request whose answer it has not handed to the main looper. */
    protected static boolean requestsUnderWay() {
        return threadRuns("org.xutils.common.task.TaskProxy");
    }

    /** Whether some thread runs the code named (a class, or a class and method). */
    protected static boolean threadRuns(String code) {
        return Thread.getAllStackTraces().values().stream()
                .anyMatch(frames -> java.util.Arrays.toString(frames).contains(code));
    }

    /** PictureSelector's double-tap guard: its last tap long before any test's clock. */
    @org.junit.Before
    public void allowPicking() throws Exception {
        java.lang.reflect.Field field = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        field.setAccessible(true);
        field.setLong(null, -1_000_000_000L);
    }

    /** Asks the stand-in server directly, as another user of the app would, and returns its answer. */
    protected static String call(String pathAndQuery) throws Exception {
        java.net.URL url = new java.net.URL(System.getProperty("futuremail.server") + "/api" + pathAndQuery);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Stores the privacy consent, as a person who accepted it earlier did. */
    protected static void consent() {
        AppConfig.cacheDao.save(new cache.PublishDraftRequest("friendsMessage", "ok"));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Starts the screen that the last started intent names, through the whole lifecycle. */
    protected static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> screen) throws Exception {
        waitFor(screen.getSimpleName() + " to be started", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(screen, next).setup();
    }
}
