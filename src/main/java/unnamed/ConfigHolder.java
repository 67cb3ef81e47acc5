/*
 * Holds one ViewConfig.ViewItem reference in a mutable public field.
 */
package unnamed;

public class ConfigHolder {
    public ViewConfig.ViewItem item;
}
