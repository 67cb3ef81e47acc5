// Stand-in for the reactive library's atomic error holder (shrunk name): gathers errors until b() takes them for good.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class tg3 extends AtomicReference<Throwable> {
    static final Throwable TERMINATED = new Throwable("No further exceptions");

    /**
     * Adds t; false once terminated. A second error is joined with the first.
     */
    public boolean a(Throwable t) {
        for (;;) {
            Throwable current = get();
            if (current == TERMINATED) {
                return false;
            }
            Throwable next = t;
            if (current != null) {
                next = new RuntimeException("Multiple exceptions");
                next.addSuppressed(current);
                next.addSuppressed(t);
            }
            if (compareAndSet(current, next)) {
                return true;
            }
        }
    }

    /**
     * Takes the gathered error and refuses any later one.
     */
    public Throwable b() {
        return getAndSet(TERMINATED);
    }
}
