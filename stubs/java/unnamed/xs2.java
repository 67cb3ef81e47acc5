// Stand-in for the reactive library's observable observer (shrunk name): a(jt2) subscribes, a(T) is the next item.
package unnamed;

public interface xs2<T> {
    void a(jt2 d);

    void a(T value);

    void onError(Throwable e);

    void onComplete();
}
