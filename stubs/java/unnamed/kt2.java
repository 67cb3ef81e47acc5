// Stand-in for the reactive library's disposables factory (shrunk name): b() gives a fresh disposable that records dispose().
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class kt2 extends AtomicBoolean implements jt2 {
    public static jt2 b() {
        return new kt2();
    }

    @Override
    public void dispose() {
        set(true);
    }

    @Override
    public boolean a() {
        return get();
    }
}
