/*
 * Wraps a Maybe so that an action runs once, either after the downstream has received its terminal
 * signal or when the downstream disposes. DoFinallyObserver sits between the source and the
 * downstream, forwards each event unchanged, and calls runFinally afterwards. Its AtomicInteger
 * state lets only the first call run the action.
 */
package unnamed;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.annotations.Experimental;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Execute a callback after the upstream Maybe calls one of its onXXX methods or the
 * downstream cancels the sequence.
 *
 * @param <T> the value type
 */
@Experimental
public final class SingleDoFinally2<T> extends AbstractMaybeWithUpstream<T, T> {

    public final Action onFinally;

    public SingleDoFinally2(MaybeSource<T> source, Action onFinally) {
        super(source);
        this.onFinally = onFinally;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(new DoFinallyObserver<T>(observer, onFinally));
    }

    /**
     * Extends AtomicInteger to hold the run-once flag without a separate field: 0 means the action
     * has not run, 1 means it has.
     */
    public static final class DoFinallyObserver<T> extends AtomicInteger implements MaybeObserver<T>, Disposable {

        public static final long serialVersionUID = 4109457741734051389L;

        public final MaybeObserver<? super T> downstream;

        public final Action onFinally;

        public Disposable upstream;

        public DoFinallyObserver(MaybeObserver<? super T> actual, Action onFinally) {
            this.downstream = actual;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // The downstream is signalled first, so the action runs after its handler returns.
            downstream.onSuccess(value);

            runFinally();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);

            runFinally();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();

            runFinally();
        }

        @Override
        public void dispose() {
            // Cancels upstream before running the action; if a terminal event already ran it,
            // compareAndSet fails and nothing runs twice.
            upstream.dispose();
            runFinally();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }


        public void runFinally() {
            if (compareAndSet(0, 1)) {
                try {
                    onFinally.run();
                } catch (Throwable ex) {
                    // Fatal errors are rethrown; others go to the global RxJava error hook, since
                    // the sequence has already ended.
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }
}
