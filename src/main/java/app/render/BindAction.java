/*
 * Renders a terminal node. After the base content, an optional second span is evaluated into the
 * node's condition, and the value setter then registers the node with its predicate.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.TerminalNode;
import errors.LoadException;
import expr.Expression;

class BindAction extends BaseNode {

	final ValueSetter valueSetter;
	final SourceSpan location2;
	
	BindAction(TerminalNode node, String container, SourceSpan location, ValueSetter valueSetter) {
		this(node, container, location, valueSetter, null);
	}
	
	BindAction(TerminalNode node, String container, SourceSpan location,
			ValueSetter valueSetter, SourceSpan location2) {
		super(node, container, location);
		this.valueSetter = valueSetter;
		this.location2 = location2;
	}

	@Override
	void renderContent(ParseContext context) throws LoadException {
		super.renderContent(context);
		if (location2 != null) {
			Expression expression = context.evaluate(location2);
			// When the setter has no span of its own, the expression is also reported as an
			// unfilled value, but the condition is still set.
			if (valueSetter.hasNoLocation())
				SchemaParser.reportUnfilledValue(expression, context);
			((TerminalNode) key).setCondition(expression);
		}
		// This must run after the condition is set, because apply makes the node a default or a
		// case depending on whether the condition is null.
		valueSetter.apply((TerminalNode) key, context);
	}
}
