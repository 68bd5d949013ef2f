package app.parse;

/**
 * Supplies the objects used as token classes, as returned by
 * {@link TokenSource#readToken(TokenState)}.
 * 
 *
 */
public interface TokenFactory {

	/**
	 * @return Object used to identify the type of observed token.
	 */
	Object stringValue();

	/**
	 * @return Object used to identify the type of observed token.
	 */
	Object integerValue();

	/**
	 * @return Object used to identify the type of observed token.
	 */
	Object floatValue();

	/**
	 * @return Object used to identify the type of observed token.
	 */
	Object identifierValue();
}
