package app.workflow;

/**
 * Joins two input streams, the source and the target; each side keeps the
 * state of its window (the initial and the final state).
 */
public class JoinNode extends RoutedNode implements TaskNode
{

    private FlowElement sourceNode, targetNode;
    private String sourceName, targetName;
    private FlowState initialState, finalState;

    public JoinNode(FlowHost host, String name, String description)
    {
        super(host, name, description);
        initialState = new Repetition(this);
        finalState = new Repetition(this);
    }

    public NodeType getKind()
    {
        return NodeType.JOIN;
    }

    public FlowElement getSourceNode()
    {
        return sourceNode;
    }

    public String getPortName()
    {
        return sourceName;
    }

    public FlowElement getTargetNode()
    {
        return targetNode;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public FlowState getInitialState()
    {
        return initialState;
    }

    public FlowState getFinalState()
    {
        return finalState;
    }

    public void setSourceNode(FlowElement element)
    {
        sourceNode = element;
        // the window of a side partitions the fields of its stream
        initialState = new Repetition(element);
    }

    public void setSourceName(String name)
    {
        sourceName = name;
    }

    public void setTargetNode(FlowElement element)
    {
        targetNode = element;
        finalState = new Repetition(element);
    }

    public void setTargetName(String name)
    {
        targetName = name;
    }

    public void replaceChild(String linkName, FlowElement newChild) throws ExecutionException
    {
        super.replaceChild(linkName, newChild);
        if (sourceNode != null && linkName.equals(sourceNode.name()))
            sourceNode = newChild;
        if (targetNode != null && linkName.equals(targetNode.name()))
            targetNode = newChild;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
            visitor.visitSymbols(getSymbols(), data);
        }
        visitor.leave(this, data);
    }

}
