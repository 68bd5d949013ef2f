package expr;

import app.workflow.ValueVisitor;

/**
 * A node of a syntax tree: it carries attributes and a source span, accepts a {@link Visitor},
 * and makes copies of itself with values substituted ({@link #substitute}) or statements filtered
 * ({@link #filter}).
 */
public interface Node2 extends Annotated, Properties {
    Object getAttribute(String key);

    void setAttribute(String key, Object value);

    default Object get(String name) {
        return getAttribute(name);
    }

    default void set(String name, Object value) {
        setAttribute(name, value);
    }

    /**
     * Calls {@link Visitor#enter} with this node, visits the children if it returns true, then
     * calls {@link Visitor#leave}.
     */
    void accept(Visitor visitor, Object arg);

    /**
     * Returns a copy of this node, with the values the resolver names substituted; a null resolver
     * makes a plain copy.
     */
    Node2 substitute(ValueVisitor resolver);

    /**
     * Returns a copy of this node that keeps only the statements the filter accepts. A node
     * without statements is copied.
     */
    default Node2 filter(NodeFilter filter) {
        return substitute((ValueVisitor) null);
    }
}
