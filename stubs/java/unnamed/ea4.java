// Stand-in for the reactive library's subscriber (shrunk name): a(fa4) subscribes, a(T) is the next item.
package unnamed;

public interface ea4<T> {
    void a(fa4 s);

    void a(T value);

    void onError(Throwable e);

    void onComplete();
}
