package expr;

import app.parse.Span;

/**
 * Something that carries the span of source text it was made from.
 */
public interface Annotated {
    Span getSpan();

    void setSpan(Span span);
}
