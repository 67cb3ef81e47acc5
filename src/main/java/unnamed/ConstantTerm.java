/*
 * Zero-arity Term holding a fixed int: visiting reports the value and then its children, and
 * copying ignores the variable map.
 */
package unnamed;

import java.util.Map;

public class ConstantTerm extends Term {
	public ConstantTerm(int value) {
		super(value);
	}

	@Override
	public void accept(TermVisitor visitor) {
		visitor.visitConstant(value);
		visitChildren(visitor);
	}

	@Override
	public Term copy(Map<Variable, Variable> variableMap) {
		return new ConstantTerm(value).copyFrom(this);
	}

	@Override
	public int getArity() {
		return 0;
	}

}
