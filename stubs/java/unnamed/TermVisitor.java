// Stands in for the term library's visitor that terms accept.
package unnamed;

public interface TermVisitor {
    void visitConstant(int value);
}
