// Stand-in for the reactive library's subscription helper under its shrunk name: checks requests and upstreams; sets and cancels through SubscriptionHelper.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class qg3 {
    /**
     * A request must be positive; others are reported to the error hook.
     */
    public static boolean c(long n) {
        if (n <= 0) {
            hi3.b(new IllegalArgumentException("n > 0 required but it was " + n));
            return false;
        }
        return true;
    }

    /**
     * True when next may become the upstream: it is non-null and no upstream is set yet.
     */
    public static boolean a(fa4 current, fa4 next) {
        if (next == null) {
            hi3.b(new NullPointerException("next is null"));
            return false;
        }
        if (current != null) {
            next.cancel();
            hi3.b(new IllegalStateException("Subscription already set!"));
            return false;
        }
        return true;
    }

    public static boolean c(AtomicReference<fa4> ref, fa4 s) {
        return SubscriptionHelper.c(ref, s);
    }

    public static void a(AtomicReference<fa4> ref) {
        SubscriptionHelper.a(ref);
    }
}
