package unnamed;

import java.util.concurrent.Callable;

public final class RunnableSingle<T> extends js2<T> implements Callable<T> {

    public final Runnable runnable;

    public RunnableSingle(Runnable runnable) {
        this.runnable = runnable;
    }
    @Override
    public void b(ls2<? super T> observer) {
        // The disposable is handed to the observer before the runnable runs. Disposing inside a(d)
        // skips the run entirely.
        jt2 d = kt2.b();
        observer.a(d);
        if (d.a()) {
            return;
        }

        try {
            runnable.run();
        } catch (Throwable e) {
            rt2.b(e);
            // After disposal the exception goes to hi3.b instead of the observer.
            if (!d.a()) {
                observer.onError(e);
            } else {
                hi3.b(e);
            }
            return;
        }

        if (!d.a()) {
            observer.onComplete();
        }
    }

    @Override
    public T call() throws Exception {
        runnable.run();
        return null;
    }
}
