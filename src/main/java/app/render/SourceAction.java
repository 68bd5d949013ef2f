/*
 * After the base action runs, the stored span is evaluated and the resulting expression is wrapped
 * in a ConditionTrigger that is set on the processor node.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ConditionTrigger;
import app.workflow.ProcessorNode;
import errors.LoadException;
import expr.Expression;

/** Attaches a trigger built from an evaluated expression */
class SourceAction extends Action {

	final SourceSpan source;
	
	SourceAction(SourceSpan source) {
		this.source = source;
	}

	@Override
	void execute(ProcessorNode node, ParseContext context)
			throws LoadException {
		super.execute(node, context);
		Expression expression = context.evaluate(source);
		node.setTrigger(new ConditionTrigger(expression));
	}
}
