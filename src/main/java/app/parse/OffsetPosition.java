/*
 * Position that holds a character offset, the form Lexer.seek expects.
 */
package app.parse;

public class OffsetPosition implements Position {
	
	public final int offset;
	
	public OffsetPosition(int offset) {
		this.offset=offset;
	}

}
