package publish;

/**
 * The square's publish that runs in the background from a saved draft: while it runs, no other
 * publish may start.
 */
public class DraftState {
    private static final DraftState INSTANCE = new DraftState();
    private volatile boolean publishing;

    public static DraftState getInstance() {
        return INSTANCE;
    }

    public boolean isPublishing() {
        return publishing;
    }
}
