package app.flow;

/**
 * Whether an expression is compiled as a predicate or as a statement.
 */
public enum StatementKind {
	PREDICATE,
	STATEMENT
}
