// Stand-in for the reactive library's bounded array queue (shrunk name), on the JDK's ArrayBlockingQueue.
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

public final class me3<T> extends ArrayBlockingQueue<T> implements rv2<T> {
    public me3(int capacity) {
        super(capacity);
    }
}
