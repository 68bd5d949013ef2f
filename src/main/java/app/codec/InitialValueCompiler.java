/*
 * Compiles a terminal node's value stream: its expression, merged with the parent predicate's
 * expression when there is one, becomes a conditional with a default encoder.
 */
package app.codec;

import app.workflow.PredicateNode;
import app.workflow.TerminalNode;
import expr.Conditional;
import expr.Expression;

class InitialValueCompiler extends ValueStreamCompiler
{
    InitialValueCompiler(TerminalNode node, TupleRecord writer)
    {
        super(node, writer);
    }

    @Override
    protected void compileStream(CompileState access)
        throws FontException
    {
        Expression e = ((TerminalNode)stream).getExpression();
        if (e != null)
        {
            PredicateNode parent = (PredicateNode)((TerminalNode)stream).getSection();
            Expression pe = parent.getExpression();
            // Without a parent expression only constants are accepted; anything else is reported
            // at its span and the node compiles nothing.
            if (pe == null && !e.isConstant())
            {
                access.reporter.reportFirst(
                    e.getSpan());
                return;
            }
            if (pe != null)
                e = access.errorAdapter.buildMerge(pe, e);
            compileValue(e, access);
        }
        else
        {
            // Only the section's default item may lack an expression, and it then compiles its
            // body as a plain stream.
            assert stream == ((PredicateNode)((TerminalNode)stream).getSection()).getDefaultItem();
            super.compileStream(access);
        }
    }

    @Override
    protected Conditional newValueEncoder(CompileState access)
    {
        return access.errorAdapter.buildDefault();
    }
}
