package app.square;

/**
 * Runnable that does nothing, for places that require one.
 */
class NoOpRunnable implements Runnable {
    @Override public void run() { /* no-op for empty runnable overrides */ }
}
