package events;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The screens that take part in the pay flow's events; held weakly, so a closed screen drops out. */
public class EventRegistry {
    private static final EventRegistry INSTANCE = new EventRegistry();
    private final List<WeakReference<Listener>> listeners = new ArrayList<>();

    public static EventRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Listener listener) {
        listeners.removeIf(r -> r.get() == null || r.get() == listener);
        listeners.add(new WeakReference<>(listener));
    }

    /** A screen that registers here. */
    public interface Listener {
    }
}
