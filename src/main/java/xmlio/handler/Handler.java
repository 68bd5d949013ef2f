package xmlio.handler;

import org.codehaus.stax2.validation.XMLValidationProblem;

/**
 * Receives problems reported during validation.
 */
public interface Handler {
    /**
     * Handles a reported issue.
     * @param problem the reported problem
     */
    void handle(XMLValidationProblem problem);
}
