package app.workflow;

import expr.Expression;

public interface PredicateNode extends SectionHolder
{
    public Expression getPredicate();

    public void setPredicate(Expression predicate);
}
