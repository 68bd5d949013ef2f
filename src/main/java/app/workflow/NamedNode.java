package app.workflow;

import app.parse.Span;

/**
 * getName defaults to name(), so an implementor need only supply name().
 */
public interface NamedNode extends Named, Observable
{
    public Span getSpan();

    public void setSpan(Span span);

    /** Returns the name, as {@link #name()}. */
    default String getName()
    {
        return name();
    }
}
