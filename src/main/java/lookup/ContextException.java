/*
 * Parse error that carries a source span, handed unchanged to UnexpectedTokenException.
 */
package lookup;

import app.parse.Span;
import app.parse.UnexpectedTokenException;

public class ContextException extends UnexpectedTokenException {
	public ContextException(final Span span) {
		super(span);
	}
}
