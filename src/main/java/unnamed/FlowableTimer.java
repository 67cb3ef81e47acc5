/*
 * Emits the single value 0 after the given delay on the scheduler, then completes. If downstream
 * has made no request by the time the delay ends, it signals MissingBackpressureException instead.
 * TimerSubscriber is both the Subscription and the scheduled task, and its atomic reference holds
 * the task's Disposable so cancel can stop it.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class FlowableTimer extends Flowable<Long> {
    public final long delay;
    public final TimeUnit unit;
    public final Scheduler scheduler;

    public FlowableTimer(long delay, TimeUnit unit, Scheduler scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(Subscriber<? super Long> s) {
        TimerSubscriber ts = new TimerSubscriber(s);
        s.onSubscribe(ts);
        ts.setResource(scheduler.scheduleDirect(ts, delay, unit));
    }

    public static final class TimerSubscriber extends AtomicReference<Disposable>
            implements Subscription, Runnable {

        public static final long serialVersionUID = -2809475196591179431L;

        public final Subscriber<? super Long> downstream;

        /**
         * Any valid request is enough, since only one value is ever emitted.
         */
        public volatile boolean requested;

        public TimerSubscriber(Subscriber<? super Long> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                requested = true;
            }
        }

        @Override
        public void cancel() {
            DisposableHelper.dispose(this);
        }

        public void setResource(Disposable d) {
            // If cancel already ran, trySet disposes the new task. If run has already stored
            // EmptyDisposable, the handle is not stored.
            DisposableHelper.trySet(this, d);
        }

        @Override
        public void run() {
            if (get() != DisposableHelper.DISPOSED) {
                if (requested) {
                    downstream.onNext(0L);
                    // The task is marked finished before the terminal signal, so a later cancel
                    // only disposes the empty placeholder.
                    lazySet(EmptyDisposable.INSTANCE);
                    downstream.onComplete();
                } else {
                    lazySet(EmptyDisposable.INSTANCE);
                    downstream.onError(new MissingBackpressureException("Can't deliver value due to lack of requests"));
                }
            }
        }
    }
}
