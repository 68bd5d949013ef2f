/*
 * Resolves one or two named references for an extended node. Each result goes to a listener that
 * stores it as the node's first or second element. The base execute runs first, and the references
 * are then resolved in order.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ExtendedNode;
import errors.LoadException;

class PairedAction extends BaseNode2 {

	private final String firstName;
	private final String secondName;
	private final SourceSpan firstLocation;
	private final SourceSpan secondLocation;
	
	PairedAction(ExtendedNode node, String firstName, SourceSpan firstLocation, String secondName, SourceSpan secondLocation) {
		super(node);
		this.firstName = firstName;
		this.firstLocation = firstLocation;
		this.secondName = secondName;
		this.secondLocation = secondLocation;
	}
	
	@Override
	void execute(ParseContext context) throws LoadException {
		super.execute(context);
		ExtendedNode node = (ExtendedNode) key;
		// The first name is required, while the second is optional.
		assert firstName != null;
		SchemaParser.resolveReference(firstName, firstLocation, context,
				new FirstResultHandler(this, node));
		// When the second name is null, the node's second element is never touched.
		if (secondName != null) {
			SchemaParser.resolveReference(secondName, secondLocation, context,
					new SecondResultHandler(this, node));
		}
	}
	
}
