package app.workflow;

/**
 * Base of named workflow objects (scopes, members, value bindings) that carry a source span.
 */
public abstract class ActivityBase extends StampedBase
{
}
