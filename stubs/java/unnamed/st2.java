// Stand-in for the reactive library's missing-backpressure exception (shrunk name).
package unnamed;

public class st2 extends RuntimeException {
    public st2() {
    }

    public st2(String message) {
        super(message);
    }
}
