// Stand-in for the reactive library's disposable helper under its shrunk name: the same DISPOSED mark as DisposableHelper, on jt2 references.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class tu2 {
    public static final jt2 DISPOSED = DisposableHelper.DISPOSED;

    public static boolean a(jt2 d) {
        return d == DISPOSED;
    }

    /**
     * Puts d in place of the held disposable without disposing that one; d is disposed if the
     * reference is already disposed.
     */
    public static boolean a(AtomicReference<jt2> ref, jt2 d) {
        for (;;) {
            jt2 current = ref.get();
            if (current == DISPOSED) {
                d.dispose();
                return false;
            }
            if (ref.compareAndSet(current, d)) {
                return true;
            }
        }
    }

    public static boolean c(AtomicReference<jt2> ref, jt2 d) {
        return DisposableHelper.c(ref, d);
    }

    /**
     * Sets d if nothing is held yet; d is disposed if the reference is already disposed.
     */
    public static boolean d(AtomicReference<jt2> ref, jt2 d) {
        if (ref.compareAndSet(null, d)) {
            return true;
        }
        if (ref.get() == DISPOSED) {
            d.dispose();
        }
        return false;
    }

    public static boolean a(AtomicReference<jt2> ref) {
        return DisposableHelper.a(ref);
    }
}
