package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Delays every terminal signal (success, error or completion) by delay in unit on scheduler.
 */
public final class SingleDelay<T> extends b43<T, T> {
    public final long delay;
    public final TimeUnit unit;
    public final ys2 scheduler;

    public SingleDelay(os2<T> source, long delay, TimeUnit unit, ys2 scheduler) {
        super(source);
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void b(ls2<? super T> observer) {
        a.a(new DelayObserver<T>(observer, delay, unit, scheduler));
    }

    public static final class DelayObserver<T>
            extends AtomicReference<jt2>
            implements ls2<T>, jt2, Runnable {
        public static final long serialVersionUID = 5566860102500855068L;

        public final ls2<? super T> downstream;

        public final long delay;

        public final TimeUnit unit;

        public final ys2 scheduler;

        /**
         * Written before scheduleTimeout and read in run() once the delay elapses.
         */
        public T value;
        public Throwable error;

        public DelayObserver(ls2<? super T> downstream, long delay, TimeUnit unit, ys2 scheduler) {
            this.downstream = downstream;
            this.delay = delay;
            this.unit = unit;
            this.scheduler = scheduler;
        }


        @Override
        public void onComplete() {
            scheduleTimeout();
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            scheduleTimeout();
        }

        @Override
        public void onSuccess(T value) {
            this.value = value;
            scheduleTimeout();
        }

        /**
         * The scheduled task is passed to tu2.a with this reference, the same reference dispose()
         * hands to tu2.a.
         */
        public void scheduleTimeout() {
            tu2.a((AtomicReference<jt2>) this, scheduler.a(this, delay, unit));
        }

        @Override
        public void run() {
            // Error wins. Otherwise a null value is delivered as completion and a non-null one as
            // success.
            Throwable ex = error;
            if (ex != null) {
                downstream.onError(ex);
            } else {
                T v = value;
                if (v != null) {
                    downstream.onSuccess(v);
                } else {
                    downstream.onComplete();
                }
            }
        }

        @Override
        public void a(jt2 d) {
            if (tu2.c(this, d)) {
                downstream.a(this);
            }
        }

        @Override
        public boolean a() {
            return tu2.a(get());
        }

        @Override
        public void dispose() {
            tu2.a((AtomicReference<jt2>) this);
        }
    }
}
