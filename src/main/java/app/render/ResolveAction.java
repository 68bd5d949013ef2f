/*
 * Looks up a flow element by its stored key and adds it to the element collection that the owner
 * keeps for the given processor node. An unknown key does not stop execution; it is reported with
 * the exception's detail and the stored span.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ErrorDetailException;
import app.workflow.FlowElement;
import app.workflow.ProcessorNode;
import errors.LoadException;

class ResolveAction extends Action {

	private final String key;
	
	private final SourceSpan location;
	
	public ResolveAction(String key, SourceSpan location) {
		this.key = key;
		this.location = location;
	}
	
	@Override
	void execute(ProcessorNode node, ParseContext context) throws LoadException {
		super.execute(node, context);
		try {
			FlowElement sh = context.owner.findElement(key);
			context.owner.elementsOf(node).add(sh);
		} catch (ErrorDetailException e) {
			context.errors.unknownElement(e.getDetail(), location);
		}
	}
	
}
