// Stand-in for the reactive library's maybe observer (shrunk name): a(jt2) receives the disposable.
package unnamed;

public interface ls2<T> {
    void a(jt2 d);

    void onSuccess(T value);

    void onError(Throwable e);

    void onComplete();
}
