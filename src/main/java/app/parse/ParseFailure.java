/*
 * Parse error with a message; BaseParser builds it from the current token's text.
 */
package app.parse;

public class ParseFailure extends ParseException2 {

	public ParseFailure(String message, Span location) {
		super(message, location);
	}

	public String message() {
		return super.getMessage();
	}
}
