/*
 * Adds to a single-child node the section it belongs to and an optional condition expression. The
 * section also serves as the node's scope. transform rewrites the condition after the inherited
 * transform has run.
 */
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

    /**
     * Returns the same object as getSection.
     */
    public Context getScope()
    {
        return scope;
    }

    public SectionHolder getSection()
    {
        return scope;
    }

    public Expression getCondition()
    {
        return owner;
    }

    @Override
    protected void transform(Transformer signature, ValueVisitor visitor)
    {
        super.transform(signature, visitor);
        // Without a condition the rewrite is skipped, so a null condition stays null.
        if (owner != null)
            owner = signature.transform(owner, visitor);
    }

    public void setSection(SectionHolder section)
    {
        scope = section;
    }

    public void setCondition(Expression expr)
    {
        owner = expr;
    }

}
