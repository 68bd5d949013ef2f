package expr;

import app.workflow.ValueVisitor;
import types.DataType;

/**
 * A node that is not an expression or statement but part of one, e.g. a binding or an argument.
 */
public interface Copyable extends Node2 {
    /**
     * Returns a copy with the values the resolver names substituted.
     */
    Copyable copy(ValueVisitor resolver);

    DataType getType();
}
