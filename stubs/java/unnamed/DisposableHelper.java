// Stand-in for the reactive library's DisposableHelper: DISPOSED marks a reference as disposed for good (a(x, y) is validate); tu2 hands on to it.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public enum DisposableHelper implements Disposable {
    DISPOSED;

    /**
     * True when next may become the upstream: it is non-null and no upstream is set yet.
     */
    public static boolean validate(Disposable current, Disposable next) {
        if (next == null) {
            RxJavaPlugins.onError(new NullPointerException("next is null"));
            return false;
        }
        if (current != null) {
            next.dispose();
            RxJavaPlugins.onError(new IllegalStateException("Disposable already set!"));
            return false;
        }
        return true;
    }

    public static boolean a(Disposable current, Disposable next) {
        return validate(current, next);
    }

    public static boolean a(Disposable d) {
        return d == DISPOSED;
    }

    /**
     * Sets d once; a second disposable is disposed and, unless the reference was disposed,
     * reported to the error hook.
     */
    public static <D extends jt2> boolean c(AtomicReference<D> ref, D d) {
        if (ref.compareAndSet(null, d)) {
            return true;
        }
        d.dispose();
        if (ref.get() != DISPOSED) {
            RxJavaPlugins.onError(new IllegalStateException("Disposable already set!"));
        }
        return false;
    }

    /**
     * Marks the reference disposed and disposes what it held; true if this call did it.
     */
    @SuppressWarnings("unchecked")
    public static <D extends jt2> boolean a(AtomicReference<D> ref) {
        jt2 current = ref.getAndSet((D) DISPOSED);
        if (current == DISPOSED) {
            return false;
        }
        if (current != null) {
            current.dispose();
        }
        return true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
