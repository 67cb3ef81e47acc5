// Stands in for the term library's base term: an int value and the child terms that visitChildren visits in order.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Term {
    public final int value;
    public final List<Term> children = new ArrayList<>();

    public Term(int value) {
        this.value = value;
    }

    public abstract void accept(TermVisitor visitor);

    /** A new term like this one; variables are replaced through variableMap. */
    public abstract Term copy(Map<Variable, Variable> variableMap);

    public abstract int getArity();

    public void visitChildren(TermVisitor visitor) {
        for (Term child : children) {
            child.accept(visitor);
        }
    }

    /** Takes over the children of the term this one was copied from; returns this. */
    public Term copyFrom(Term original) {
        children.addAll(original.children);
        return this;
    }
}
