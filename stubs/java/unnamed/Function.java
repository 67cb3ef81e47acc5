// Stand-in for the reactive library's Function.
package unnamed;

public interface Function<T, R> {
    R apply(T t) throws Exception;
}
