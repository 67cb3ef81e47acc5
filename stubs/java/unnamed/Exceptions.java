// Stand-in for the reactive library's Exceptions: rethrows errors no code should catch (b is throwIfFatal).
package unnamed;

public final class Exceptions {
    public static void throwIfFatal(Throwable t) {
        rt2.b(t);
    }

    public static void b(Throwable t) {
        rt2.b(t);
    }
}
