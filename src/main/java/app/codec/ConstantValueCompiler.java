/*
 * Compiles a body node's stream as one conditional: the node's expression guards its body items,
 * the error adapter's fallback is the alternative, and the result goes through compileValue.
 */
package app.codec;

import app.workflow.BodyNode;
import expr.Conditional;
import expr.Expression;

class ConstantValueCompiler extends ValueStreamCompiler
{
    ConstantValueCompiler(BodyNode stream, TupleRecord writer)
    {
        super(stream, writer);
    }

    @Override
    protected void compileStream(CompileState access)
        throws FontException
    {
        // The cast relies on the constructor taking a BodyNode, and the assert expects every such
        // node to carry an expression.
        Expression e = ((BodyNode)stream).getExpression();
        assert e != null;
        compileValue(e, access);
    }

    @Override
    protected Conditional newValueEncoder(CompileState access)
    {
        return access.errorAdapter.buildFallback();
    }
}
