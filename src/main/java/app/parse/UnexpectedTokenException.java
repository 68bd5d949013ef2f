/*
 * Parse error for an unexpected token, carrying only its location.
 */
package app.parse;

public class UnexpectedTokenException extends ParseException2 {

	public UnexpectedTokenException(Span location) {
		super(location);
	}

}
