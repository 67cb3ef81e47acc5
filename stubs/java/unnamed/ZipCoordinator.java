// Stand-in for the reactive library's zip coordinator: Zipper waits for a value from each source and combines them.
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ZipCoordinator {

    /**
     * The count is the number of values still awaited; 0 after the end or a dispose.
     */
    public static final class Zipper<T, R> extends AtomicInteger implements Disposable {
        public final MaybeObserver<? super R> downstream;
        public final Function<? super Object[], ? extends R> zipper;
        public final ZipObserver<T>[] observers;
        public final Object[] values;

        @SuppressWarnings("unchecked")
        public Zipper(MaybeObserver<? super R> downstream, int n, Function<? super Object[], ? extends R> zipper) {
            super(n);
            this.downstream = downstream;
            this.zipper = zipper;
            this.observers = new ZipObserver[n];
            for (int i = 0; i < n; i++) {
                observers[i] = new ZipObserver<T>(this, i);
            }
            this.values = new Object[n];
        }

        public void innerSuccess(Object value, int index) {
            values[index] = value;
            if (decrementAndGet() == 0) {
                R result;
                try {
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
            for (ZipObserver<T> observer : observers) {
                DisposableHelper.a(observer);
            }
        }
    }

    public static final class ZipObserver<T> extends AtomicReference<Disposable> implements MaybeObserver<T> {
        public final Zipper<T, ?> parent;
        public final int index;

        public ZipObserver(Zipper<T, ?> parent, int index) {
            this.parent = parent;
            this.index = index;
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.c(this, d);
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
