// Stand-in for the reactive library's Flowable base class (shrunk name): subscribing hands the subscriber to e.
package unnamed;

public abstract class ds2<T> implements da4<T> {
    @Override
    public final void a(ea4<? super T> s) {
        e(s);
    }

    public abstract void e(ea4<? super T> s);
}
