// Stand-in for the reactive library's Flowable operator base (shrunk name): holds the upstream flowable in b_3.
package unnamed;

public abstract class iy2<T, U> extends ds2<U> {
    public final ds2<T> b_3;

    public iy2(ds2<T> source) {
        this.b_3 = source;
    }
}
