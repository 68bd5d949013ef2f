package app.workflow;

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
}
