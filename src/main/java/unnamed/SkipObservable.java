/*
 * Passes on a source's items after dropping the first skipCount, wrapping each subscriber in a
 * SkipObserver. The observer counts remaining down on each onNext and forwards items only once the
 * count is zero, while errors and completion pass straight through. It hands itself to the
 * downstream as the Disposable, so disposal reaches the upstream.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class SkipObservable<T> extends AbstractObservableWithUpstream<T,T> {
    public final long skipCount;

    public SkipObservable(ObservableSource<T> source, long skipCount) {
        super(source);
        this.skipCount = skipCount;
    }

    @Override
    public void subscribeActual(Observer<? super T> t) {
        source.subscribe(new SkipObservable.SkipObserver<T>(t, skipCount));
    }

    public static final class SkipObserver<T> implements Observer<T>, Disposable {
        public final Observer<? super T> downstream;
        public Disposable upstream;
        public long remaining;

        public SkipObserver(Observer<? super T> actual, long n) {
            this.downstream = actual;
            this.remaining = n;
        }

        @Override
        public void onSubscribe(Disposable s) {
            this.upstream = s;
            downstream.onSubscribe(this);
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onNext(T t) {
            // With skipCount 2 and items a, b, c, a and b take remaining down to 0, so only c
            // reaches the downstream.
            if (remaining != 0) {
                remaining--;
            } else {
                downstream.onNext(t);
            }
        }

    }
}
