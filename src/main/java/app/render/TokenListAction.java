/*
 * Splits the stored string with the parser's comma pattern, looks up each token as a flow element,
 * and appends it to the array node. Each failure is reported per token with its own message, and
 * the loop continues with the next token.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ArrayNode;
import app.workflow.ErrorDetailException;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.ReferenceNode;
import errors.LoadException;

/** Adds each element of a comma separated list to the array node;
 *  fewer than two elements are reported.
 */
class TokenListAction extends BaseNode2 {

	final String delimiter;
	final SourceSpan location; // Token list location
	
	TokenListAction(ArrayNode node, String delimiter, SourceSpan location) {
		super(node);
		this.delimiter = delimiter;
		this.location = location;
	}
	
	@Override
	void execute(ParseContext context) throws LoadException {
		super.execute(context);
		String[] tokens = SchemaParser.commaPattern.split(delimiter);
		// The count error does not stop execution, so the tokens are still looked up and added.
		if (tokens.length < 2)
			context.errors.tooFewElements(tokens.length, location); 
		for (String key : tokens) {
			try {
				FlowElement sh = context.owner.findElement(key);
				((ArrayNode) this.key).addElement(sh);
			} catch (ErrorDetailException e) {
				context.errors.unknownElement(key, location);
			} catch (FailureException e) {
				context.errors.invalidElement(key, location);
			} catch (ReferenceNode e) {
				// Narrows the span to the offending token. For a span starting at 10 and the
				// string "a,b", token "b" sits at index 2, giving the range 12 to 13.
				int start = location.start + delimiter.indexOf(key);
				context.errors.unexpectedReference(e.getTargetNode().name(), key,
						location.withRange(start, start+key.length()));
			}
		}
	}
	
}
