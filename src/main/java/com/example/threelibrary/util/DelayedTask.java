package com.example.threelibrary.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread a fixed delay after it is triggered; triggers that come while a run
 * is pending join that run, so a burst of triggers runs the task once.
 */
public class DelayedTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Runnable task;
    private final int delayMs;
    private boolean pending;

    private DelayedTask(Runnable task, int delayMs) {
        this.task = task;
        this.delayMs = delayMs;
    }

    public static DelayedTask create(Runnable task, int delayMs) {
        return new DelayedTask(task, delayMs);
    }

    /** May be called from any thread. */
    public synchronized void trigger() {
        if (pending) {
            return;
        }
        pending = true;
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (DelayedTask.this) {
                    pending = false;
                }
                task.run();
            }
        }, delayMs);
    }
}
