package app.workflow;

/**
 * Base of symbol tables (tuples, flow elements) that carry a source span.
 */
public abstract class BaseElement extends StampedBase
{
}
