package app.parse;

import linemap.LineMap;

/**
 * A recognizer of structured text elements, like tokens.
 *
 */
public interface TokenSource extends LineMap {

	/**
	 * Repositions this recognized at the specified position.
	 * Normally, recognized set ups their state at construction
	 * time, so this assumes such state as a boot position.
	 * 
	 * @param point The position to which to seek
	 */
	void seek(Position point);

	/**
	 * Reads the next token (if any), and returns its token class.
	 * Lexical state ({@link TokenState}) is re-used to store the
	 * actual lexeme and relative token position in the source.
	 * When returning, <code>state</code> should hold the actual
	 * lexeme text and position. <code>state.text</code> and
	 * <code>state.location</code> should be used, respectively.
	 * 
	 * @param state Holder mutable token state instance
	 * @return The returned token class.
	 * @throws CharLiteral Something is wrong in the source.
	 */
	Object readToken(TokenState state) throws CharLiteral;

	/**
	 * Returns the current position of this recognizer.
	 * Useful for backtracking, for example.
	 * @return the current position of this recognizer.
	 */
	Position position();

}
