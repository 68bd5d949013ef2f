package app.workflow;

import expr.ColumnAccess;
import expr.Expression;
import expr.Symbol;

/**
 * Substitutes the given expression for the accesses to an output symbol
 * (a port) of a flow element.
 */
class PortSubstitution extends DefaultValueVisitor
{

    private final ContainerNode owner;
    private final Symbol port;
    private final Expression replacement;

    PortSubstitution(ContainerNode owner, Symbol port, Expression replacement)
    {
        this.owner = owner;
        this.port = port;
        this.replacement = replacement;
    }

    public Expression visitColumnAccess(ColumnAccess expr)
    {
        if (expr.getOp() == port)
            return replacement;
        return expr;
    }

}
