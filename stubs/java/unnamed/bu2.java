// Stand-in for the reactive library's two-argument predicate (shrunk name): a(x, y) tests the pair.
package unnamed;

public interface bu2<A, B> {
    boolean a(A first, B second) throws Exception;
}
