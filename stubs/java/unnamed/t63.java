// Stand-in for the reactive library's Observable operator base (shrunk name): holds the upstream in a_4, subscribes through e.
package unnamed;

public abstract class t63<T, U> implements vs2<U> {
    public final vs2<T> a_4;

    public t63(vs2<T> source) {
        this.a_4 = source;
    }

    @Override
    public final void a(xs2<? super U> observer) {
        e(observer);
    }

    public abstract void e(xs2<? super U> observer);
}
