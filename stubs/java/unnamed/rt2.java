// Stand-in for the reactive library's exception helper (shrunk name): b(t) rethrows errors no code should catch.
package unnamed;

public final class rt2 {
    public static void b(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
