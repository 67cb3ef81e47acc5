// Stand-in for the reactive library's subscription (shrunk name): b(n) requests n items.
package unnamed;

public interface fa4 {
    void b(long n);

    void cancel();
}
