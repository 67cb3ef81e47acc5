// Stand-in for the reactive library's Disposable: the full-name form of jt2 (a() is isDisposed()).
package unnamed;

public interface Disposable extends jt2 {
    @Override
    void dispose();

    boolean isDisposed();

    @Override
    default boolean a() {
        return isDisposed();
    }
}
