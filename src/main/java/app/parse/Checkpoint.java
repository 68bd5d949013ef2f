/*
 * Snapshot for backtracking. The token state is copied, so later scanning cannot alter it.
 */
package app.parse;

public class Checkpoint {

	final BaseParser owner;
	final Position location;
	final Object value;
	final TokenState state;
	
	public Checkpoint(BaseParser owner, Position location, Object value, TokenState state) {
		this.owner=owner;
		this.location=location;
		this.value=value;
		this.state=new TokenState(state);
	}
}
