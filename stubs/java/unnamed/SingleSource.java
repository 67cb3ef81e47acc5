// Stand-in for the reactive library's source interface: subscribed by a SingleObserver (a) or a MaybeObserver.
package unnamed;

public interface SingleSource<T> {
    void a(SingleObserver<? super T> observer);

    void subscribe(MaybeObserver<? super T> observer);
}
