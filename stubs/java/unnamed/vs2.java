// Stand-in for the reactive library's observable source (shrunk name): a(observer) subscribes it.
package unnamed;

public interface vs2<T> {
    void a(xs2<? super T> observer);
}
