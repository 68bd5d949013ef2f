package app.workflow;

import app.parse.Span;

/**
 * Holds a start span and an end span for source text. getObserved and getLocation read back the
 * start span.
 */
public interface Observable {

    /**
     * Sets the start span.
     *
     * @param span the new starting span
     */
    void setTimestamp(Span span);

    /**
     * Returns the observed span.
     *
     * @return the observed span
     */
    Span getObserved();

    /**
     * Sets the end span.
     *
     * @param span the new end span
     */
    void setEndSpan(Span span);

    /** Returns the span of the source text, as {@link #getObserved()}. */
    default Span getLocation() {
        return getObserved();
    }
}
