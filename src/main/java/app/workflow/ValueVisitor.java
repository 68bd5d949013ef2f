/*
 * Callbacks that map column access, constant and named reference expressions to replacement
 * expressions; IDENTITY returns each one unchanged.
 */
package app.workflow;

import expr.ColumnAccess;
import expr.ConstantReference;
import expr.Expression;
import expr.NamedReference;

/**
 * Interface for visitable values.
 */

public interface ValueVisitor
{
    public static final ValueVisitor IDENTITY =
        new DefaultValueVisitor();

    public Expression visitColumnAccess(ColumnAccess expr);

    public Expression visitConstant(ConstantReference ref);

    public Expression visitNamed(NamedReference obj);
}
