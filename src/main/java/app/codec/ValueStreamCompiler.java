/*
 * Base for streams compiled as one conditional: compileValue builds an if statement from a
 * condition, the stream's body items and a subclass-supplied alternative, then compiles that
 * single statement over all flag slots.
 */
package app.codec;

import app.workflow.BodyHolder;
import expr.Conditional;
import expr.Expression;
import expr.IfStatement;
import expr.ListExpr;

import java.util.Arrays;

abstract class ValueStreamCompiler extends StreamCompiler
{
    ValueStreamCompiler(BodyHolder stream, TupleRecord writer)
    {
        super(stream, writer);
    }

    void compileValue(Expression e, CompileState access)
        throws FontException
    {
        int count = access.sequenceCounter.getFlags();
        IfStatement codeBlock = access.errorAdapter.buildIf(e,
            new ListExpr(((BodyHolder)stream).getBody().getItems()),
            newValueEncoder(access));
        compileRange(Arrays.asList(new Conditional[]{codeBlock}), 0, count, access);
    }

    protected abstract Conditional newValueEncoder(CompileState access);
}
