package unnamed;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class RunnableSingle<T> extends Maybe<T> implements Callable<T> {

    public final Runnable runnable;

    public RunnableSingle(Runnable runnable) {
        this.runnable = runnable;
    }
    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        // The disposable is handed to the observer before the runnable runs. Disposing inside onSubscribe
        // skips the run entirely.
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);
        if (d.isDisposed()) {
            return;
        }

        try {
            runnable.run();
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            // After disposal the exception goes to RxJavaPlugins.onError instead of the observer.
            if (!d.isDisposed()) {
                observer.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
            return;
        }

        if (!d.isDisposed()) {
            observer.onComplete();
        }
    }

    @Override
    public T call() throws Exception {
        runnable.run();
        return null;
    }
}
