// Stand-in for the reactive library's queue interface (shrunk name).
package unnamed;

public interface rv2<T> {
    T poll() throws Exception;

    boolean offer(T value);

    void clear();
}
