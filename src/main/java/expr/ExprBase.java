/*
 * Abstract base that joins AttributedNode with Filterable and adds no members.
 */
package expr;

public abstract class ExprBase extends AttributedNode implements Filterable {}
