package app.workflow;

/**
 * Base of named objects (sessions, name/value pairs) that carry a source span.
 */
public abstract class Annotated extends StampedBase
{
}
