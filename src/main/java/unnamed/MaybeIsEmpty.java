/*
 * Turns a Maybe source into a Single that reports whether the source finished without a value.
 * Completion gives true, a success value gives false, and errors pass through unchanged.
 * Subscribing wraps the downstream observer in IsEmptyObserver, which the downstream then holds as
 * its disposable. fuseToMaybe offers the same test as RxJava's own Maybe-typed operator.
 */
package unnamed;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.FuseToMaybe;
import io.reactivex.internal.fuseable.HasUpstreamMaybeSource;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Signals true if the source signals onComplete, signals false if the source signals onSuccess.
 * @param <T> the value type of the source observable
 */
public final class MaybeIsEmpty<T> extends Single<Boolean>
implements HasUpstreamMaybeSource<T>, FuseToMaybe<Boolean> {

    public final MaybeSource<T> source;

    public MaybeIsEmpty(MaybeSource<T> source) {
        this.source = source;
    }

    @Override
    public MaybeSource<T> source() {
        return source;
    }

    @Override
    public Maybe<Boolean> fuseToMaybe() {
        // Used when an operator downstream asks for a Maybe instead of a Single; the plugin hook
        // sees the new operator at assembly time.
        return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.MaybeIsEmpty<T>(source));
    }

    @Override
    public void subscribeActual(SingleObserver<? super Boolean> observer) {
        source.subscribe(new IsEmptyObserver<T>(observer));
    }

    /**
     * Each terminal event swaps upstream for the DISPOSED marker before signalling, so isDisposed
     * reports true afterwards.
     */
    public static final class IsEmptyObserver<T> implements MaybeObserver<T>, Disposable {

        public final SingleObserver<? super Boolean> observer;

        public Disposable upstream;

        public IsEmptyObserver(SingleObserver<? super Boolean> observer) {
            this.observer = observer;
        }

        @Override
        public void dispose() {
            // Cancels upstream and then leaves it in the same marked state a terminal event would.
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            observer.onSuccess(true);
        }

        @Override
        public void onError(Throwable e) {
            upstream = DisposableHelper.DISPOSED;
            observer.onError(e);
        }

        @Override
        public void onSuccess(T value) {
            upstream = DisposableHelper.DISPOSED;
            observer.onSuccess(false);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a second onSubscribe and disposes the newer disposable, so only the
            // first upstream is kept and announced downstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                observer.onSubscribe(this);
            }
        }
    }
}
