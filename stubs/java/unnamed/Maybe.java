// Stand-in for the reactive library's Maybe base class: subscribing hands the observer to subscribeActual.
package unnamed;

import java.util.NoSuchElementException;

public abstract class Maybe<T> implements SingleSource<T> {
    public abstract void subscribeActual(MaybeObserver<? super T> observer);

    @Override
    public final void subscribe(MaybeObserver<? super T> observer) {
        subscribeActual(observer);
    }

    /**
     * A SingleObserver has no completion: an empty end reaches it as NoSuchElementException.
     */
    @Override
    public final void a(SingleObserver<? super T> observer) {
        subscribeActual(new MaybeObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                observer.onSubscribe(d);
            }

            @Override
            public void onSuccess(T value) {
                observer.onSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onError(new NoSuchElementException());
            }
        });
    }
}
