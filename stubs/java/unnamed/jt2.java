// Stand-in for the reactive library's disposable (shrunk name): a() tells whether it is disposed.
package unnamed;

public interface jt2 {
    void dispose();

    boolean a();
}
