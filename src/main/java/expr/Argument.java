package expr;

import app.workflow.ValueVisitor;

/**
 * The specification of an argument of a function: its type and whether it may be left out or
 * repeated.
 */
public interface Argument extends Copyable {
    Argument substituteArgument(ValueVisitor resolver);

    /** Whether the argument may be left out. */
    boolean isOptional();

    /** Whether the argument takes the rest of the values. */
    boolean isVariadic();

    /** Whether the function aggregates the values of the argument over a group. */
    boolean isAggregateArg();
}
