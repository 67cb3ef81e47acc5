// Stand-in for the native screen recorder library (screenrecorderrtmp): its one-time setup, which the JVM host does not need.
package unnamed;

public class Setup {
    public static void init() {
    }
}
