// Stand-in for the reactive library's Maybe operator base (shrunk name): holds the upstream source in a.
package unnamed;

public abstract class b43<T, U> extends js2<U> {
    public final os2<T> a;

    public b43(os2<T> source) {
        this.a = source;
    }
}
