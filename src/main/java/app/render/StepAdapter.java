/*
 * Implements Step on top of SchemaParser. Each created table is a fresh RenderContext. A value is
 * created in the holder and then registered with the parser, and running a holder hands it to the
 * parser's finishing step. The Step methods cast the table to ExpressionHolder, so they require
 * such holders.
 */
package app.render;

import app.workflow.ExpressionHolder;
import app.workflow.LoopValue;
import errors.LoadException;
import expr.SymbolTable;
import expr.Symbol;
import types.CollectionType;

class StepAdapter implements Step {

    final SchemaParser owner;

    StepAdapter(SchemaParser parseContext1) {
        owner = parseContext1;
    }

    public ExpressionHolder createContext(ParseContext ctx) {
        return new RenderContext();
    }

    public LoopValue evaluateWith(ExpressionHolder holder, String name, 
            CollectionType type, ParseContext ctx) throws LoadException 
    {
        // The value is created in the holder before registration, so the parser receives a value
        // already held there.
        LoopValue value = holder.create(name, type);
        SchemaParser.registerValue(owner, value, ctx);
        return value;
    }

    public void runWith(ExpressionHolder holder, ParseContext ctx) throws LoadException {
        SchemaParser.finishHolder(owner, holder, ctx);
    }

    @Override
    public void run(SymbolTable holder, ParseContext ctx) throws LoadException {
        runWith((ExpressionHolder) holder, ctx);
    }

    @Override
    public Symbol evaluate(SymbolTable holder, String name, CollectionType type, ParseContext ctx) throws LoadException {
        return evaluateWith((ExpressionHolder) holder, name, type, ctx);
    }

    @Override
    public SymbolTable create(ParseContext ctx) {
        return createContext(ctx);
    }
}
