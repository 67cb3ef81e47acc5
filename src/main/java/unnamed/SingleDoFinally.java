/*
 * Wraps a Single so that an Action runs once, after the downstream observer has received success
 * or error, or after the subscription is disposed. subscribeActual puts a SingleDoFinallyObserver
 * between the source and the downstream. That observer hands itself to the downstream as the
 * Disposable, so a disposal from below passes through it. Its AtomicInteger value starts at 0, and
 * runFinally's compare-and-set lets the action fire at most once across terminal events and
 * dispose.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.annotations.Experimental;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Execute a callback when a Single signals an event or gets disposed.
 * @param <T> the value type
 */
@Experimental
public final class SingleDoFinally<T> extends Single<T> {

    public final SingleSource<T> source;

    public final Action onFinally;

    public SingleDoFinally(SingleSource<T> source, Action onFinally) {
        this.source = source;
        this.onFinally = onFinally;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new SingleDoFinallyObserver<T>(observer, onFinally));
    }

    public static final class SingleDoFinallyObserver<T> extends AtomicInteger implements SingleObserver<T>, Disposable {

        public static final long serialVersionUID = 4109457741734051389L;

        public final SingleObserver<? super T> downstream;

        public final Action onFinally;

        public Disposable upstream;

        public SingleDoFinallyObserver(SingleObserver<? super T> downstream, Action onFinally) {
            this.downstream = downstream;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // A second onSubscribe is rejected by validate, which disposes the new Disposable and
            // leaves the first one in place.
            if (DisposableHelper.validate(upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // The downstream is signalled before the action runs, so the action runs after the
            // value has been delivered.
            downstream.onSuccess(value);

            runFinally();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);

            runFinally();
        }

        @Override
        public void dispose() {
            // Requires onSubscribe to have stored upstream first.
            upstream.dispose();

            runFinally();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        public void runFinally() {
            // Only the caller that moves the counter from 0 to 1 runs the action, so a dispose
            // racing with onSuccess finds 1 and returns. The observer has already been signalled,
            // so non-fatal errors from the action go to RxJavaPlugins.onError.
            if (compareAndSet(0, 1)) {
                try {
                    onFinally.run();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }
}
