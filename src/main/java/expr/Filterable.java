package expr;

import app.workflow.ValueVisitor;
import types.DataType;

/**
 * A typed node that is neither an expression nor a statement, e.g. a list of declarations.
 */
public interface Filterable extends Node2 {
    /**
     * Returns a copy with the values the resolver names substituted.
     */
    Filterable substituteAsPlan(ValueVisitor resolver);

    /**
     * Returns a copy that keeps only the parts the filter accepts.
     */
    Filterable filterAsCall(NodeFilter filter);

    DataType getType();
}
