package app.workflow;

import types.DataType;

/**
 * Represents a variable that will yield a
 *  value from the given source object.
 */

public interface SourceNode extends VariableScope
{
    /**
     * getTarget returns this same element, and addParam calls addVariable.
     */
    public FlowElement getSource();

    public void setSource(FlowElement obj);

    /** Returns the source element, as {@link #getSource()}. */
    public default FlowElement getTarget()
    {
        return getSource();
    }

    /** Adds a variable, as {@link #addVariable(String, DataType)}. */
    public default LoopValue addParam(String name, DataType type)
    {
        return addVariable(name, type);
    }
}
