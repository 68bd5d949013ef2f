package app.workflow;

import expr.Expression;

/**
 * Base of the nodes that route between two inputs: the source node with its
 * port and the target node with its port. The body expression relates them.
 */
public abstract class RoutedNode extends BaseFlow implements DataPort
{

    private Expression body;

    protected RoutedNode(FlowHost host, String name, String description)
    {
        super(host, name, description);
    }

    public Expression getCondition()
    {
        return body;
    }

    public void setCondition(Expression expression)
    {
        body = expression;
    }

    public String[] getArgumentNames()
    {
        String[] result = {getPortName(), getTargetName()};
        return result;
    }

    public FlowElement[] getArgumentNodes()
    {
        FlowElement[] result = {getSourceNode(), getTargetNode()};
        return result;
    }

    protected void transform(Transformer transformer, ValueVisitor subst)
    {
        super.transform(transformer, subst);
        if (body != null)
            body = transformer.transform(body, subst);
    }

}
