// Stands in for the coverage library's label info: probe id, done flag and intermediate label kept on each z14.
package unnamed;

public class b44 {
    /** Probe id, or -1 when the label has none. */
    public static int e(z14 label) {
        return label.probeId;
    }

    public static boolean f(z14 label) {
        return label.done;
    }

    public static void l(z14 label) {
        label.done = true;
    }

    public static void k(z14 label) {
        label.done = false;
    }

    public static void a(z14[] labels) {
        for (z14 label : labels) {
            k(label);
        }
    }

    public static z14 d(z14 label) {
        return label.intermediate;
    }

    public static void a(z14 label, z14 intermediate) {
        label.intermediate = intermediate;
    }
}
