package app.workflow;

public class EnrichNode extends RoutedNode implements Connection
{
    private FlowElement target,source;
    private String label,alias;


    public EnrichNode(FlowHost host, String name, String config)
    {
        super(host,name,config);
    }

    public FlowElement getTarget()
    {
        return this.target;
    }

    public String getLabel()
    {
        return this.label;
    }

    public FlowElement getSourceNode()
    {
        return getTarget();
    }

    public String getPortName()
    {
        return getLabel();
    }

    public NodeType getKind()
    {
        return NodeType.ENRICH;
    }

    public FlowElement getSource()
    {
        return this.source;
    }

    public String getAlias()
    {
        return alias;
    }

    public FlowElement getTargetNode()
    {
        return getSource();
    }

    public String getTargetName()
    {
        return getAlias();
    }

    public void setTarget(FlowElement obj)
    {
        this.target = obj;
    }

    public void setLabel(String name)
    {
        this.label = name;
    }

    public void setSource(FlowElement obj)
    {
        this.source = obj;
    }

    public void setAlias(String name)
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
