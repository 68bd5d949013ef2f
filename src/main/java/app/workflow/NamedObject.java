package app.workflow;

import app.parse.Span;
/**
 * Represents a named object that can be observed.
 */
public interface NamedObject extends NamedNode, Observable {
    /**
     * Retrieves the name.
     *
     * @return The name.
     */
    String getName();

    /** Sets the span of the source text. */
    default void setPosition(Span span) {
        // The position is written as the start span.
        setTimestamp(span);
    }

    /** Sets the span of the source text, unless it has one already. */
    default void setFallbackPosition(Span span) {
        // Needs a non-null observed span; only one still unknown is overwritten.
        if (getObserved().isUnknown()) {
            setTimestamp(span);
        }
    }
}
