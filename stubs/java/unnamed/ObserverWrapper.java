// Stand-in for the reactive library's mapping observer: Wrapper hands on each value through a function.
package unnamed;

public final class ObserverWrapper {
    public static final class Wrapper<T, R> implements MaybeObserver<T> {
        public final MaybeObserver<? super R> downstream;
        public final Function<? super T, ? extends R> mapper;

        public Wrapper(MaybeObserver<? super R> downstream, Function<? super T, ? extends R> mapper) {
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
