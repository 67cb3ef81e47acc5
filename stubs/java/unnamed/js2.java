// Stand-in for the reactive library's Maybe base class (shrunk name): subscribing hands the observer to b.
package unnamed;

public abstract class js2<T> implements os2<T> {
    @Override
    public final void a(ls2<? super T> observer) {
        b(observer);
    }

    public abstract void b(ls2<? super T> observer);
}
