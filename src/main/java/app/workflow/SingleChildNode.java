/*
 * Node with exactly one linked element and an optional link name, exposed to lookups as
 * one-element arrays. The element is stored as the parent node. replaceChild swaps it only when
 * the given name matches the current element's name.
 */
package app.workflow;

public abstract class SingleChildNode extends BaseFlow implements LinkedFlowNode
{

    private FlowElement child;
    private String label;

    public SingleChildNode(FlowHost context, String id, String name)
    {
        super(context, id, name);
    }

    public final FlowElement getParentNode()
    {
        return child;
    }

    public final String getLinkName()
    {
        return label;
    }

    public final String[] getArgumentNames()
    {
        // Always one entry, even when the label or the child is null.
        String[] result = {label};
        return result;
    }

    public final FlowElement[] getArgumentNodes()
    {
        FlowElement[] result = {child};
        return result;
    }

    @Override
    public void replaceChild(String linkName, FlowElement newChild) throws ExecutionException
    {
        // A name that does not match leaves the node unchanged and throws nothing; on a match, the
        // inherited replace runs before the new element is stored.
        if (linkName.equals(child.name()))
        {
            super.replaceChild(linkName, newChild);
            setParentNode(newChild);
        }
    }

    public final void setParentNode(FlowElement newChild)
    {
        child = newChild;
    }

    public final void setLinkName(String newLabel)
    {
        label = newLabel;
    }

}
