/*
 * Relays the result of a SingleSource unless a Publisher emits an item, errors or completes first,
 * in which case the downstream gets an error instead. TakeUntilMainObserver keeps the main
 * source's Disposable in its AtomicReference and swaps in DISPOSED with getAndSet. Whichever of
 * onSuccess, onError or signalError gets there first is therefore the only path that reaches the
 * downstream. TakeUntilOtherObserver subscribes to the Publisher, requests everything and reports
 * any signal to the parent's signalError. The parent cancels it on its own terminal events and on
 * dispose.
 */
package unnamed;

import io.reactivex.FlowableSubscriber;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stops the emission of items from the main SingleSource if the other Publisher signals
 * an event first.
 *
 * @param <T> the main value type
 * @param <U> the other value type
 */
public final class SingleTakeUntil<T, U> extends Single<T> {

    public final SingleSource<T> source;

    public final Publisher<U> other;

    public SingleTakeUntil(SingleSource<T> source, Publisher<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        TakeUntilMainObserver<T> parent = new TakeUntilMainObserver<T>(observer);
        // The downstream gets the parent before either source is subscribed, so it can dispose at
        // once.
        observer.onSubscribe(parent);

        // The other Publisher is subscribed before the main source. If it signals synchronously,
        // the parent is already DISPOSED, and setOnce then disposes the main source's Disposable
        // as soon as it arrives.
        other.subscribe(parent.otherObserver);

        source.subscribe(parent);
    }

    public static final class TakeUntilMainObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable {
        public static final long serialVersionUID = -622603812305745221L;

        public final SingleObserver<? super T> downstream;

        public final TakeUntilOtherObserver otherObserver;

        public TakeUntilMainObserver(SingleObserver<? super T> actual) {
            this.downstream = actual;
            this.otherObserver = new TakeUntilOtherObserver(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            // Cancels the other Publisher as well, and marking this DISPOSED makes later
            // main-source signals drop or go to the plugins.
            otherObserver.cancel();
            DisposableHelper.dispose(this);
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(T value) {
            // The other Publisher is no longer needed once the main source has a value. The get()
            // check skips the write when already disposed, and getAndSet lets only one terminal
            // path deliver.
            otherObserver.cancel();
            Disposable d = get();
            if (d != DisposableHelper.DISPOSED) {
                if (getAndSet(DisposableHelper.DISPOSED) != DisposableHelper.DISPOSED) {
                    downstream.onSuccess(value);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // The same winner-takes-all swap as onSuccess, but a losing error is not dropped.
            otherObserver.cancel();
            Disposable a = get();
            if (a != DisposableHelper.DISPOSED) {
                Disposable b = getAndSet(DisposableHelper.DISPOSED);
                if (b != DisposableHelper.DISPOSED) {
                    downstream.onError(e);
                    return;
                }
            }
            // Reached when already terminated or disposed; the error goes to RxJavaPlugins.onError
            // instead of downstream.
            RxJavaPlugins.onError(e);
        }

        /**
         * Called from TakeUntilOtherObserver. Unlike onError, it disposes the main source's
         * Disposable b, because the main source has not terminated yet. b is null if the main
         * source has not called onSubscribe.
         */
        public void signalError(Throwable e) {
            Disposable a = get();
            if (a != DisposableHelper.DISPOSED) {
                Disposable b = getAndSet(DisposableHelper.DISPOSED);
                if (b != DisposableHelper.DISPOSED) {
                    if (b != null) {
                        b.dispose();
                    }
                    downstream.onError(e);
                    return;
                }
            }
            RxJavaPlugins.onError(e);
        }
    }

    public static final class TakeUntilOtherObserver extends AtomicReference<Subscription> implements FlowableSubscriber<Object>{

        public static final long serialVersionUID = 5170026210238877381L;

        public final TakeUntilMainObserver<?> parent;

        public TakeUntilOtherObserver(TakeUntilMainObserver<?> parent) {
            this.parent = parent;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.setOnce(this, s)) {
                // Requests Long.MAX_VALUE so the first item arrives without further requests.
                // setOnce returns false and cancels s if a subscription was already set or this
                // observer was cancelled.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(Object t) {
            // cancel returns true only for the call that moves a live subscription to CANCELLED,
            // so a second onNext signals nothing.
            if (SubscriptionHelper.cancel(this)) {
                parent.signalError(new CancellationException());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Forwards the Publisher's own error instead of a CancellationException.
            parent.signalError(e);
        }

        @Override
        public void onComplete() {
            // Completion without an item also ends the main Single with a CancellationException.
            // lazySet marks this observer CANCELLED without cancelling the already finished
            // subscription.
            if (get() != SubscriptionHelper.CANCELLED) {
                lazySet(SubscriptionHelper.CANCELLED);
                parent.signalError(new CancellationException());
            }
        }

        public void cancel() {
            SubscriptionHelper.cancel(this);
        }
    }
}
