/*
 * Value visitor in which every visit returns the given expression unchanged, so a transform driven
 * by it leaves expressions as they are; ValueVisitor.IDENTITY holds one shared instance.
 */
package app.workflow;

import expr.ColumnAccess;
import expr.ConstantReference;
import expr.Expression;
import expr.NamedReference;

/**
 * Identity visitor implementation.
 */

public class DefaultValueVisitor implements ValueVisitor
{
    public DefaultValueVisitor()
    {
    }

    public Expression visitColumnAccess(ColumnAccess expr)
    {
        return expr;
    }

    public Expression visitConstant(ConstantReference ref)
    {
        return ref;
    }

    public Expression visitNamed(NamedReference obj)
    {
        return obj;
    }
}
