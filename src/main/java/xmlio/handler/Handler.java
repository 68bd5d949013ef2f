package xmlio.handler;

/**
 * Receives problems reported during validation.
 */
public interface Handler {
    /**
     * Handles a reported issue.
     * @param problem the reported problem
     */
    void handle(Annotation problem);
}
