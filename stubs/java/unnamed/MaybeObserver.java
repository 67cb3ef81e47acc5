// Stand-in for the reactive library's MaybeObserver: a SingleObserver that may also complete empty.
package unnamed;

public interface MaybeObserver<T> extends SingleObserver<T> {
    void onComplete();
}
