// Stand-in for the reactive library's request counter helper (shrunk name): Long.MAX_VALUE means unbounded.
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class ug3 {
    /**
     * Adds n, capped at Long.MAX_VALUE; returns the count before.
     */
    public static long a(AtomicLong requested, long n) {
        for (;;) {
            long r = requested.get();
            if (r == Long.MAX_VALUE) {
                return r;
            }
            long u = r + n < 0 ? Long.MAX_VALUE : r + n;
            if (requested.compareAndSet(r, u)) {
                return r;
            }
        }
    }

    /**
     * Takes n delivered items off, unless unbounded; returns the count after.
     */
    public static long c(AtomicLong requested, long n) {
        for (;;) {
            long r = requested.get();
            if (r == Long.MAX_VALUE) {
                return r;
            }
            if (requested.compareAndSet(r, r - n)) {
                return r - n;
            }
        }
    }
}
