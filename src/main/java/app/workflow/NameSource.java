package app.workflow;

/**
 * Something that supplies a name.
 */
public interface NameSource
{
    String getName();
}
