package app.workflow;

import expr.Expression;

public abstract class ScopedNode extends SingleChildNode implements FlowItem
{

    private SectionHolder scope;
    private Expression owner;

    protected ScopedNode(FlowHost context, String id, String name)
    {
        super(context, id, name);
    }

    public Context getScope()
    {
        return scope;
    }

    public SectionHolder getSection()
    {
        return scope;
    }

    public Expression getOwner()
    {
        return owner;
    }

    @Override
    protected void bindOwner(Signature signature, ValueVisitor visitor)
    {
        super.bindOwner(signature, visitor);
        if (owner != null)
            signature.bindExpression(owner, visitor);
    }

    public void setSection(SectionHolder section)
    {
        scope = section;
    }

    public void setOwner(Expression expr)
    {
        owner = expr;
    }

}
