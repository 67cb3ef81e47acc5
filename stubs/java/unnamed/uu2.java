// Stand-in for the reactive library's empty disposable (shrunk name): holds nothing to dispose.
package unnamed;

public enum uu2 implements jt2 {
    INSTANCE;

    @Override
    public void dispose() {
    }

    @Override
    public boolean a() {
        return true;
    }
}
