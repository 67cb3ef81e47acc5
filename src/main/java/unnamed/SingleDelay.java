/*
 * A Maybe operator that holds back every terminal signal by delay on scheduler: success,
 * completion and errors alike. DelayObserver stores the value or error, then schedules itself. Its
 * run method replays the stored signal downstream. The observer's own reference first holds the
 * upstream disposable and then the scheduled task. dispose therefore cancels whichever of the two
 * is current.
 */
package unnamed;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleDelay<T> extends AbstractMaybeWithUpstream<T, T> {
    public final long delay;
    public final TimeUnit unit;
    public final Scheduler scheduler;

    public SingleDelay(MaybeSource<T> source, long delay, TimeUnit unit, Scheduler scheduler) {
        super(source);
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(new DelayObserver<T>(observer, delay, unit, scheduler));
    }

    public static final class DelayObserver<T>
            extends AtomicReference<Disposable>
            implements MaybeObserver<T>, Disposable, Runnable {
        /**
         * Needed because AtomicReference is Serializable.
         */
        public static final long serialVersionUID = 5566860102500855068L;

        public final MaybeObserver<? super T> downstream;

        public final long delay;

        public final TimeUnit unit;

        public final Scheduler scheduler;

        /**
         * Set at most once, before the delayed task is scheduled. run reads it when the delay
         * ends.
         */
        public T value;
        public Throwable error;

        public DelayObserver(MaybeObserver<? super T> downstream, long delay, TimeUnit unit, Scheduler scheduler) {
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
         * The scheduled task is put in this reference, the same reference that dispose() disposes.
         */
        public void scheduleTimeout() {
            // replace swaps in the task without disposing the finished upstream. If this observer
            // was already disposed, replace disposes the new task instead.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this, delay, unit));
        }

        @Override
        public void run() {
            // An error takes precedence. Otherwise a non-null value is emitted as onSuccess, and
            // no value means onComplete. Example: onSuccess(5) reaches downstream as onSuccess(5)
            // after the delay.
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
        public void onSubscribe(Disposable d) {
            // setOnce rejects a second upstream disposable and disposes it. Downstream receives
            // this observer, so its dispose reaches the scheduled task too.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            // True once the reference holds the disposed marker.
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }
    }
}
