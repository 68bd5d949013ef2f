/*
 * Compiles a flow item's stream: an item with an expression becomes a conditional whose
 * alternative is the error adapter's default, while an item without one, asserted to be its
 * section's default, compiles its body directly.
 */
package app.codec;

import app.workflow.FlowItemNode;
import app.workflow.SectionNode;
import expr.Conditional;
import expr.Expression;

class OptionalValueCompiler extends ValueStreamCompiler
{
    OptionalValueCompiler(FlowItemNode stream, TupleRecord writer)
    {
        super(stream, writer);
    }

    @Override
    protected void compileStream(CompileState access)
        throws FontException
    {
        Expression e = ((FlowItemNode)stream).getExpression();
        if (e != null)
            compileValue(e, access);
        else
        {
            assert stream == ((SectionNode)((FlowItemNode)stream).getSection()).getDefaultItem();
            super.compileStream(access);
        }
    }

    @Override
    protected Conditional newValueEncoder(CompileState access)
    {
        return access.errorAdapter.buildDefault();
    }
}
