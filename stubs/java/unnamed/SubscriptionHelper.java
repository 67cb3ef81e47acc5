// Stand-in for the reactive library's SubscriptionHelper: CANCELLED marks a reference as cancelled for good; qg3 hands on to it.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public enum SubscriptionHelper implements Subscription {
    CANCELLED;

    /**
     * Sets s once; a second subscription is cancelled and, unless the reference was cancelled,
     * reported to the error hook.
     */
    public static <S extends fa4> boolean c(AtomicReference<S> ref, S s) {
        if (ref.compareAndSet(null, s)) {
            return true;
        }
        s.cancel();
        if (ref.get() != CANCELLED) {
            RxJavaPlugins.onError(new IllegalStateException("Subscription already set!"));
        }
        return false;
    }

    /**
     * Marks the reference cancelled and cancels what it held; true if this call did it.
     */
    @SuppressWarnings("unchecked")
    public static <S extends fa4> boolean a(AtomicReference<S> ref) {
        fa4 current = ref.getAndSet((S) CANCELLED);
        if (current == CANCELLED) {
            return false;
        }
        if (current != null) {
            current.cancel();
        }
        return true;
    }

    @Override
    public void b(long n) {
    }

    @Override
    public void cancel() {
    }
}
