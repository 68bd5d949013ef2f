/*
 * Gives parsers one token of lookahead. value reads a token from the scanner and caches it until
 * takeValue consumes it, while state holds that token's text and location. checkpoint captures the
 * scanner position, cached token and state, so restore can backtrack.
 */
package app.parse;

public class BaseParser {

	protected TokenSource scanner;
	protected Object cached;
	protected TokenState state=new TokenState();
	
	protected Object takeValue() throws ParseException2 {
		Object value=value();
		cached=null;
		return value;
	}
	
	/**
	 * Token classes are compared by reference, so only the identical object consumes the token.
	 */
	protected void release(Object expected) throws ParseException2 {
		if(value()==expected){
			takeValue();
		}
		else throw newUnexpectedError();		
	}
	
	protected Span currentLocation() {
		return state.location;
	}
	
	protected String currentText() {
		return state.text;
	}
	
	protected Object value() throws ParseException2 {
		if(cached==null) {
			try {
				cached=scanner.readToken(state);
			}
			catch(ScanException e) {
				// Scanner errors are rethrown as parse errors located at the current token.
				throw new ParseException2(e, currentLocation());
			}
		}
		return cached;
	}
	
	protected Checkpoint checkpoint() {
		return new Checkpoint(this, scanner.position(), cached, state);
	}
	
	protected ParseFailure newFailure() {
		return new ParseFailure(currentText(), currentLocation());
	}
	
	protected final Identifier newUnexpectedError() {
		String text=currentText();
		return new Identifier(text, currentLocation());
	}
	
	protected void reset() {
		this.scanner=null;
		this.cached=null;
		this.state=new TokenState();
	}

	protected void restore(Checkpoint checkpoint) {
		scanner.seek(checkpoint.location);
		cached=checkpoint.value;
		state.location=checkpoint.state.location;
		// Copies the fields into the existing state object instead of replacing it, so anything
		// holding that object sees the restored values.
		state.text=checkpoint.state.text;
	}
	
}
