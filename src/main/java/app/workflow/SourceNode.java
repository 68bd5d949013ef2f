package app.workflow;

/**
 * Represents a variable that will yield a
 *  value from the given source object.
 */

public interface SourceNode extends VariableScope
{
    public FlowElement getSource();

    public void setSource(FlowElement obj);
}
