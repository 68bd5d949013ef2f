/*
 * Registers terminal nodes with a predicate node. The first call sets the predicate's owner to the
 * terminal's parent and, if a span was given, evaluates it into the predicate's expression. Every
 * call then adds the node as the default when it has no condition, or as a case otherwise.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.PredicateNode;
import app.workflow.TerminalNode;
import errors.LoadException;
import expr.Expression;

class ValueSetter {

	final PredicateNode target;
	final SourceSpan location;

	public ValueSetter(PredicateNode target) {
		this(target, null);
	}

	public ValueSetter(PredicateNode target, SourceSpan location) {
		this.target = target;
		this.location = location;
	}

	void apply(TerminalNode node, ParseContext context) throws LoadException {
		assert node.getParentNode() != null;
		// A null owner marks the first registration, so the span is evaluated only once per
		// predicate.
		if (target.getOwner() == null) {
			target.setOwner(node.getParentNode());
			if (!hasNoLocation()) {
				Expression expression = context.evaluate(location);
				target.setExpression(expression);
			}
		}
		if (node.getCondition() == null) {
			target.setDefault(node);
		} else {
			target.addCase(node);
		}
	}

	final boolean hasNoLocation() {
		return location == null;
	}
}
