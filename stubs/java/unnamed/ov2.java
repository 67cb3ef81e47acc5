// Stand-in for the reactive library's queue subscription (shrunk name): a(mode) asks for fusion (3 any, 1 sync, 2 async) and answers the mode granted.
package unnamed;

public interface ov2<T> extends fa4, rv2<T> {
    int a(int mode);
}
