// Stand-in for the reactive library's Single base class: subscribing hands the observer to subscribeActual.
package unnamed;

public abstract class Single<T> implements SingleSource<T> {
    public abstract void subscribeActual(SingleObserver<? super T> observer);

    @Override
    public final void a(SingleObserver<? super T> observer) {
        subscribeActual(observer);
    }

    @Override
    public final void subscribe(MaybeObserver<? super T> observer) {
        subscribeActual(observer);
    }
}
