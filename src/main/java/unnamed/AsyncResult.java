package unnamed;

/**
 * Holders for values that another thread fills in.
 */
public class AsyncResult {

    /** Stays null until set. */
    public static class AsyncValue<T> {
        public volatile T value;
    }
}
