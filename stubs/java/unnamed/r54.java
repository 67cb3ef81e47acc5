// Stands in for the library interface that TypeAlias extends; nothing of it is called.
package unnamed;

public interface r54 {
}
