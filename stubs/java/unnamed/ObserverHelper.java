// Stand-in for the reactive library's empty-disposable signals: ends an observer at once.
package unnamed;

public final class ObserverHelper {
    public static void error(Throwable e, MaybeObserver<?> observer) {
        observer.onSubscribe(DisposableHelper.DISPOSED);
        observer.onError(e);
    }

    public static void complete(MaybeObserver<?> observer) {
        observer.onSubscribe(DisposableHelper.DISPOSED);
        observer.onComplete();
    }
}
