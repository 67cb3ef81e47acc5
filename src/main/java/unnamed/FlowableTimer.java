package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Emits 0L once after delay and then completes. It fails instead if nothing was requested by then.
 */
public final class FlowableTimer extends ds2<Long> {
    public final long delay;
    public final TimeUnit unit;
    public final ys2 scheduler;

    public FlowableTimer(long delay, TimeUnit unit, ys2 scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void e(ea4<? super Long> s) {
        TimerSubscriber ts = new TimerSubscriber(s);
        // Downstream gets the subscription before the timer is scheduled, so it can request or
        // cancel first.
        s.a(ts);
        ts.replace(scheduler.a(ts, delay, unit));
    }

    public static final class TimerSubscriber extends AtomicReference<jt2>
            implements fa4, Runnable {

        public static final long serialVersionUID = -2809475196591179431L;

        public final ea4<? super Long> downstream;

        public volatile boolean requested;

        public TimerSubscriber(ea4<? super Long> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void b(long n) {
            if (qg3.c(n)) {
                // Any valid request is enough, because only one value is ever emitted.
                requested = true;
            }
        }

        @Override
        public void cancel() {
            tu2.a(this);
        }

        public void replace(jt2 d) {
            tu2.d(this, d);
        }

        @Override
        public void run() {
            // After a cancel this holds DISPOSED, and nothing is signalled.
            if (get() != tu2.DISPOSED) {
                if (requested) {
                    downstream.a(0L);
                    lazySet(uu2.INSTANCE);
                    downstream.onComplete();
                } else {
                    lazySet(uu2.INSTANCE);
                    downstream.onError(new st2("Can't deliver value due to lack of requests"));
                }
            }
        }
    }
}
