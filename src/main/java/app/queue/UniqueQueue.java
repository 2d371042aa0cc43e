/*
 * A FIFO queue that rejects an element already present. Presence is judged by equals over a linear
 * scan, so each addIfAbsent costs O(n). take returns null when the queue is empty.
 */
package app.queue;

import java.util.LinkedList;

public class UniqueQueue<T> {
    private final LinkedList<T> items = new LinkedList<>();

    private boolean contains(T object) {
        return items.contains(object);
    }


    public T take() {
        return items.poll();
    }

    public void clear() {
        items.clear();
    }

    public boolean addIfAbsent(T object) {
        if (contains(object)) {
            return false;
        }
        // LinkedList.add returns true, so the result is true exactly when the element was newly
        // queued.
        return items.add(object);
    }

}
