package app.workflow;

import java.util.Map;

/**
 * Interface for flow elements whose inputs are named arguments, kept as a name-to-value map and as
 * an array of elements.
 */
public interface ArgumentedNode extends
    FlowElement {
    /**
     * Names of the arguments; these are the keys that replaceChild and the argument map take.
     */
    String[] getArgumentNames();

    /**
     * Retrieves the argument map containing arguments and their values.
     *
     * @return A map containing argument names as keys and their corresponding values.
     */
    Map getArgumentMap();

    /**
     * Retrieves the argument nodes associated with this element.
     *
     * @return an array of FlowElement objects representing the argument nodes
     */
    FlowElement[] getArgumentNodes();

    /**
     * Sets the value of a named argument to the specified flow element.
     *
     * @param argument the name of the argument
     * @param element the flow element to set the argument value
     * @throws ExecutionException if an error occurs during execution
     */
    void replaceChild(String argument, FlowElement element)
        throws ExecutionException;
}
