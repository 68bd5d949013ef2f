/*
 * Mutable holder for the current token's text and location.
 */
package app.parse;

public class TokenState {

	public TokenState(){}
	
	public TokenState(TokenState from){
		this.text=from.text;
		this.location=from.location;
	}
	
	
	/**
	 * The actual text matched.
	 */
	public String text;

	public Span location;
}
