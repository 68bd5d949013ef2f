/*
 * Renders a processor node whose added fields come from a comma-separated string. Each name is
 * looked up in the node's own fields and added. Unknown or duplicate names are reported against
 * the whole string and its span, and the loop goes on to the next name. The order is fixed: fields
 * first, then the repetition filled from the order spec, and the follow-up action last on the same
 * node.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ContainerNode;
import app.workflow.DuplicateChildException;
import app.workflow.FieldReferenceException;
import app.workflow.ProcessorNode;
import app.workflow.Repetition;
import errors.LoadException;
import expr.Symbol;

// Adds the listed fields to the node, then the optional repetition and follow-up action
class SplitAction extends BaseNode {

	final String delimiter;
	final SourceSpan delimiterLocation;
	final OrderSpec extra;
	final Action next;
	
	SplitAction(ProcessorNode node, String container, SourceSpan location, String delimiter,
			SourceSpan delimiterLocation, OrderSpec extra, Action next) {
		super(node, container, location);
		this.delimiter = delimiter;
		this.delimiterLocation = delimiterLocation;
		this.extra = extra;
		this.next = next;
	}

	@Override
	void renderContent(ParseContext context) throws LoadException {
		super.renderContent(context);
		String[] tokens = SchemaParser.commaPattern.split(delimiter);
		for (String token : tokens) {
			try {
				// Lookup and add share one try block, so a failed lookup skips the add for that
				// token only.
				Symbol symbol = ((ProcessorNode) key).getFields().lookup(token);
				((ProcessorNode) key).addField(symbol);
			} catch (FieldReferenceException e) {
				SchemaParser.reportUnknownFieldRef(e, delimiter, delimiterLocation, context);
			} catch (DuplicateChildException e) {
				SchemaParser.reportDuplicateName(e, delimiter, delimiterLocation, context);
			}
		}
		if (extra != null) {
			// A fresh repetition is filled by the order spec and only then set on the node.
			Repetition sorted = new Repetition();
			extra.apply(sorted, (ContainerNode) key, context);
			((ProcessorNode) key).setRepetition(sorted);
		}
		if (next != null)
			next.execute((ProcessorNode) key, context);
	}
}
