/*
 * Both references are resolved through listeners that write into the connection. The connection's
 * scope is then entered while the parent action binds children and the element list and the stored
 * expression is evaluated. The finally block leaves the scope even when something throws, so enter
 * and leave stay paired.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.Connection;
import errors.LoadException;
import expr.Expression;

/** Resolves both ends of a connection, then evaluates its expression */
class TransactionAction extends ParentAction {

	private final String firstName;

	private final String secondName;

	private final SourceSpan firstLocation;

	private final SourceSpan secondLocation;

	private final SourceSpan location3;

	public TransactionAction(Connection connection, String firstName,
			SourceSpan firstLocation, String secondName,
			SourceSpan secondLocation, SourceSpan location3) {
		super(connection);
		this.firstName = firstName;
		this.firstLocation = firstLocation;
		this.secondName = secondName;
		this.secondLocation = secondLocation;
		this.location3 = location3;
	}

	@Override
	void execute(ParseContext context)
			throws LoadException {
		// The ends are resolved before the scope is entered and before the base execute runs.
		Connection connection = (Connection) key;

		SchemaParser.resolveReference(firstName, firstLocation, context,
				new BeginHandler(this, connection));

		SchemaParser.resolveReference(secondName, secondLocation, context,
				new EndHandler(this, connection));

		context.scopes.enter(connection);
		try {
			super.execute(context);
			// A span is required here; the assertion checks it when assertions are enabled.
			assert location3 != null;
			Expression expression = context.evaluate(location3);
			((Connection) key).setExpression(expression);
		} finally {
			context.scopes.leave();
		}
	}

}
