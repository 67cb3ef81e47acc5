// Stand-in for the reactive library's function interface (shrunk name).
package unnamed;

public interface mu2<T, R> {
    R apply(T t) throws Exception;
}
