/*
 * Holds one source span per object, starting at Span.NONE. setEndSpan widens the span by merging
 * the given one into it, while setTimestamp and setSpan replace it outright. getObserved and
 * getSpan both return the current value.
 */
package app.workflow;

import app.parse.Span;

/**
 * Base class for objects that carry a source span.
 */
public abstract class StampedBase implements Observable {

    private Span timestamp = Span.NONE;

    @Override
    public void setEndSpan(Span time) {
        timestamp = timestamp.merge(time);
    }

    @Override
    public Span getObserved() {
        return timestamp;
    }

    @Override
    public void setTimestamp(Span time) {
        timestamp = time;
    }

    public Span getSpan() {
        return timestamp;
    }

    public void setSpan(Span span) {
        timestamp = span;
    }
}
