/*
 * Checked parse error that carries the source span it refers to, along with an optional message or
 * wrapped cause.
 */
package app.parse;

public class ParseException2 extends Exception {

	private final Span location;

	public ParseException2(Span location) {
		this.location=location;
	}
	
	public ParseException2(String message, Span location) {
		super(message);
		this.location=location;
	}
	
	public ParseException2(Throwable cause, Span location) {
		super(cause);
		this.location=location;
	}

	public Span location() {
		return location;
	}

}
