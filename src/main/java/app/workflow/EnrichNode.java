/*
 * Enrich node that also serves as a connection between two flow elements. It holds the two end
 * nodes and two port names set through setters, and each is readable under two getter names.
 * Visiting it reports its collected symbols only when the visitor's enter accepts it.
 */
package app.workflow;

public class EnrichNode extends RoutedNode implements Connection
{
    /**
     * The from node is kept in target and the to node in source, so getFromNode and getSourceNode
     * return target, while getToNode and getTargetNode return source.
     */
    private FlowElement target,source;
    /**
     * label holds the from port, read by getLabel and getPortName; alias holds the to port, read
     * by getAlias and getTargetName.
     */
    private String label,alias;


    public EnrichNode(FlowHost host, String name, String config)
    {
        super(host,name,config);
    }

    public FlowElement getFromNode()
    {
        return this.target;
    }

    public String getLabel()
    {
        return this.label;
    }

    public FlowElement getSourceNode()
    {
        return getFromNode();
    }

    public String getPortName()
    {
        return getLabel();
    }

    public NodeType getKind()
    {
        return NodeType.ENRICH;
    }

    public FlowElement getToNode()
    {
        return this.source;
    }

    public String getAlias()
    {
        return alias;
    }

    public FlowElement getTargetNode()
    {
        return getToNode();
    }

    public String getTargetName()
    {
        return getAlias();
    }

    public void setFromNode(FlowElement obj)
    {
        this.target = obj;
    }

    public void setFromPort(String name)
    {
        this.label = name;
    }

    public void setToNode(FlowElement obj)
    {
        this.source = obj;
    }

    public void setToPort(String name)
    {
        this.alias = name;
    }

    public void accept(FlowVisitor visitor, Object obj)
    {
        if (visitor.enter(this, obj)) {
            // visit collected symbols
            visitor.visitSymbols(getSymbols(), obj);
        }
        visitor.leave(this, obj);
    }
}
