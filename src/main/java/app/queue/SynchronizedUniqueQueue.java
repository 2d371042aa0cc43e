/*
 * Makes UniqueQueue's take, clear and addIfAbsent mutually exclusive by wrapping each in one
 * private lock, so the check-then-add in addIfAbsent cannot interleave with another thread's call.
 */
package app.queue;

public class SynchronizedUniqueQueue<T> extends UniqueQueue<T> {
    private final Object lock = new Object();

    @Override
    public T take() {
        synchronized (lock) {
            return super.take();
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            super.clear();
        }
    }

    @Override
    public boolean addIfAbsent(T object) {
        synchronized (lock) {
            return super.addIfAbsent(object);
        }
    }

}
