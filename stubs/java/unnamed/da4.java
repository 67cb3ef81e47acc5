// Stand-in for the reactive library's publisher (shrunk name): a(s) subscribes s.
package unnamed;

public interface da4<T> {
    void a(ea4<? super T> s);
}
