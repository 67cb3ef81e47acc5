// Stands in for RxJava's MaybeMap (io.reactivex.internal.operators.maybe), whose MapMaybeObserver is package-private
// in its jar: MapMaybeObserver hands on each value through a function.
package unnamed;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

public final class MaybeMap {
    public static final class MapMaybeObserver<T, R> implements MaybeObserver<T> {
        public final MaybeObserver<? super R> downstream;
        public final Function<? super T, ? extends R> mapper;

        public MapMaybeObserver(MaybeObserver<? super R> downstream, Function<? super T, ? extends R> mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            R result;
            try {
                // A null from the mapper is passed on to onSuccess in this stub, whereas RxJava's
                // MapMaybeObserver checks it and signals a NullPointerException through onError.
                result = mapper.apply(value);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                downstream.onError(e);
                return;
            }
            downstream.onSuccess(result);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}
