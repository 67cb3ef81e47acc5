// Stand-in for the reactive library's consumer interface (shrunk name).
package unnamed;

public interface eu2<T> {
    void accept(T t) throws Exception;
}
