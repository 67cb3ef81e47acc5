// Stands in for the library's view configuration whose ViewItem ConfigHolder holds; nothing of it is called.
package unnamed;

public class ViewConfig {
    public static class ViewItem {
    }
}
