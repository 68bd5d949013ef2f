package app.workflow;

/**
 * A value that has a type, such as an expression.
 */
public interface Typed extends ValueHolder
{
}
