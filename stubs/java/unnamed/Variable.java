// Stands in for the term library's variable, a key of the map that Term.copy takes; nothing of it is called.
package unnamed;

public class Variable {
}
