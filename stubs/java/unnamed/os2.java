// Stand-in for the reactive library's maybe source (shrunk name): a(observer) subscribes it.
package unnamed;

public interface os2<T> {
    void a(ls2<? super T> observer);
}
