/*
 * An interface with no members of its own; it only extends r54.
 */
package unnamed;

public interface TypeAlias extends r54 {
}
