// Stand-in for the reactive library's deferred scalar subscription (shrunk name): holds one value until it is requested.
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public class gg3<T> extends AtomicInteger implements fa4 {
    static final int HAS_VALUE = 1;
    static final int REQUESTED = 2;
    static final int DONE = 3;
    static final int CANCELLED = 4;

    public final ea4<? super T> b;

    public T value;

    public gg3(ea4<? super T> downstream) {
        this.b = downstream;
    }

    @Override
    public void b(long n) {
        if (qg3.c(n)) {
            for (;;) {
                if (compareAndSet(HAS_VALUE, DONE)) {
                    emit(value);
                    return;
                }
                if (get() != 0 || compareAndSet(0, REQUESTED)) {
                    return;
                }
            }
        }
    }

    /**
     * Emits v and completes if it was requested, else keeps it for the first request.
     */
    public void c(T v) {
        for (;;) {
            if (compareAndSet(REQUESTED, DONE)) {
                emit(v);
                return;
            }
            if (get() != 0) {
                return;
            }
            value = v;
            if (compareAndSet(0, HAS_VALUE)) {
                return;
            }
        }
    }

    public void emit(T v) {
        b.a(v);
        if (get() != CANCELLED) {
            b.onComplete();
        }
    }

    @Override
    public void cancel() {
        set(CANCELLED);
    }

    public boolean a() {
        return get() == CANCELLED;
    }
}
