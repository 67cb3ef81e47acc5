// Stands in for RxJava's MaybeZipArray (io.reactivex.internal.operators.maybe), whose ZipCoordinator is
// package-private in its jar: ZipCoordinator waits for a value from each source and combines them.
package unnamed;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class MaybeZipArray {

    /**
     * The count is the number of values still awaited; 0 after the end or a dispose.
     */
    public static final class ZipCoordinator<T, R> extends AtomicInteger implements Disposable {
        public final MaybeObserver<? super R> downstream;
        public final Function<? super Object[], ? extends R> zipper;
        public final ZipMaybeObserver<T>[] observers;
        public final Object[] values;

        @SuppressWarnings("unchecked")
        public ZipCoordinator(MaybeObserver<? super R> downstream, int n, Function<? super Object[], ? extends R> zipper) {
            super(n);
            this.downstream = downstream;
            this.zipper = zipper;
            this.observers = new ZipMaybeObserver[n];
            for (int i = 0; i < n; i++) {
                observers[i] = new ZipMaybeObserver<T>(this, i);
            }
            this.values = new Object[n];
        }

        public void innerSuccess(Object value, int index) {
            values[index] = value;
            if (decrementAndGet() == 0) {
                R result;
                try {
                    // A null from the zipper reaches onSuccess in this stub, whereas RxJava's
                    // ZipCoordinator checks the result and sends a NullPointerException through
                    // onError.
                    result = zipper.apply(values);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    downstream.onError(e);
                    return;
                }
                downstream.onSuccess(result);
            }
        }

        public void innerError(Throwable e) {
            if (getAndSet(0) > 0) {
                // This stub disposes every inner observer, the failed one included, whereas
                // RxJava's ZipCoordinator disposes all but the one at the failing index.
                disposeAll();
                downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        /**
         * A source that ends empty leaves nothing to combine: the result completes empty.
         */
        public void innerComplete() {
            if (getAndSet(0) > 0) {
                disposeAll();
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            if (getAndSet(0) > 0) {
                disposeAll();
            }
        }

        @Override
        public boolean isDisposed() {
            return get() <= 0;
        }

        public void disposeAll() {
            for (ZipMaybeObserver<T> observer : observers) {
                DisposableHelper.dispose(observer);
            }
        }
    }

    public static final class ZipMaybeObserver<T> extends AtomicReference<Disposable> implements MaybeObserver<T> {
        public final ZipCoordinator<T, ?> parent;
        public final int index;

        public ZipMaybeObserver(ZipCoordinator<T, ?> parent, int index) {
            this.parent = parent;
            this.index = index;
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(T value) {
            parent.innerSuccess(value, index);
        }

        @Override
        public void onError(Throwable e) {
            parent.innerError(e);
        }

        @Override
        public void onComplete() {
            parent.innerComplete();
        }
    }
}
