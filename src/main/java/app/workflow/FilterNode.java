/*
 * Filter node that keeps an optional predicate expression alongside the single-child state of its
 * base class.
 */
package app.workflow;

import expr.Expression;

public class FilterNode extends SingleChildNode implements BodyNode
{
    private Expression predicate;


    public FilterNode(FlowHost host, String name, String config)
    {
        super(host, name, config);
    }

    public NodeType getKind()
    {
        return NodeType.FILTER;
    }

    public Expression getCondition()
    {
        return this.predicate;
    }

    protected void transform(Transformer trans, ValueVisitor visitor)
    {
        // The base-class rewrite runs first; the predicate is then replaced by whatever the
        // transformer returns, and stays null when none was set.
        super.transform(trans, visitor);

        // cover predicate
        if (this.predicate != null) {
            this.predicate = trans.transform(this.predicate, visitor);
        }
    }

    public void setCondition(Expression expr)
    {
        this.predicate = expr;
    }

    public void accept(FlowVisitor visitor, Object obj)
    {
        if (visitor.enter(this, obj)) {
            // transform collected symbols
            visitor.visitSymbols(getSymbols(), obj);
        }
        // leave is called whether or not enter accepted the node.
        visitor.leave(this, obj);
    }
}
