package app.flow;

import alloc.SliceException;

import app.diagnostics.MessageReporter;
import app.parse.Span;
import app.workflow.Binding;
import app.workflow.ValueHolder;

import expr.AssignExpr;
import expr.BaseExpr2;
import expr.BinaryOp;
import expr.BoolLiteral;
import expr.Conditional;
import expr.DoWhileStatement;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.LongLiteral;
import expr.NameNode;
import expr.StringValue;
import expr.Symbol;
import expr.Value;
import expr.VariableExpr;
import expr.WrapperExpr2;

import memory.TemplateSource;

import types.DataType;

/**
 * The expression builder of the flow compiler.  It turns the errors of
 * folding an expression into a {@link SliceException} located at the
 * expression, and offers the builder's operations under the names the
 * compiler, the lowering and the optimizer use.
 */
public class ErrorTranslator extends ExpressionBuilder {

    public ErrorTranslator(TemplateSource template, MessageReporter reporter) {
        super(template, reporter);
    }

    @Override
    protected Throwable translateError(Throwable error, Span location) {
        SliceException result = new SliceException(location);
        result.initCause(error);
        return result;
    }

    // ---- Values ----

    /** The value one of the type of the holder. */
    public Value resolve(ValueHolder holder) {
        return lookup(holder);
    }

    /** Folds a constant expression into its value. */
    public Value toValue(Expression expr) {
        return compile(expr);
    }

    public Value zeroOf(DataType type) {
        return lookupValue(type);
    }

    public Value typeValue(DataType type) {
        return lookup(type);
    }

    public Expression constantOne() {
        return LongLiteral.of(1L);
    }

    public Expression trueLiteral() {
        return trueExpr();
    }

    /** The smallest value of an integer type. */
    public Expression minOf(DataType type) {
        switch (type.getKind()) {
            case INT08: return LongLiteral.ofType(Byte.MIN_VALUE, type);
            case INT16: return LongLiteral.ofType(Short.MIN_VALUE, type);
            case INT32: return LongLiteral.ofType(Integer.MIN_VALUE, type);
            case INT64: return LongLiteral.ofType(Long.MIN_VALUE, type);
            default:    return LongLiteral.ofType(0L, type);
        }
    }

    /** The largest value of an integer type. */
    public Expression maxOf(DataType type) {
        switch (type.getKind()) {
            case INT08:  return LongLiteral.ofType(Byte.MAX_VALUE, type);
            case INT16:  return LongLiteral.ofType(Short.MAX_VALUE, type);
            case INT32:  return LongLiteral.ofType(Integer.MAX_VALUE, type);
            case UINT08: return LongLiteral.ofType(0xFFL, type);
            case UINT16: return LongLiteral.ofType(0xFFFFL, type);
            case UINT32: return LongLiteral.ofType(0xFFFFFFFFL, type);
            case UINT64: return LongLiteral.ofType(-1L, type);
            default:     return LongLiteral.ofType(Long.MAX_VALUE, type);
        }
    }

    // ---- Arithmetic and logic ----

    public Expression sub(Expression left, Expression right) {
        return subtract(left, right);
    }

    public Expression mul(Expression left, Expression right) {
        return multiply(left, right);
    }

    public Expression mul(Expression left, Expression right, Span location) {
        return multiply(left, right, location);
    }

    public Expression div(Expression left, Expression right, Span location) {
        return divide(left, right, location);
    }

    public Expression eq(Expression left, Expression right) {
        return equal(left, right);
    }

    public Expression conjoin(Expression left, Expression right) {
        return and(left, right);
    }

    public Expression disjoin(Expression left, Expression right) {
        return or(left, right);
    }

    public Expression compare(BinaryOp op, Expression left, Expression right) {
        return binary(op, left, right);
    }

    /** Keeps the bits of the value selected by the mask. */
    public Expression masked(Expression value, LongLiteral mask, Span location) {
        return bitAnd(value, mask, location);
    }

    /** Turns a logical test into a comparison of its value with a literal. */
    public Expression toComparison(Expression test, BoolLiteral literal) {
        return notEqual(test, literal);
    }

    public Expression conditional(Expression test, Expression then, Expression otherwise) {
        return iif(test, then, otherwise);
    }

    public Expression conditional(Expression test, Expression then, Expression otherwise, Span location) {
        return iif(test, then, otherwise, location);
    }

    // ---- Conversions ----

    public Expression convert(Expression inner, DataType type, boolean allowImplicit, StringValue defaultValue, Span location) {
        return cast(inner, type, allowImplicit, defaultValue, location);
    }

    public Expression cast(Expression inner, DataType type, Span location) {
        return cast(inner, type, false, null, location);
    }

    public Expression coerce(Expression inner, DataType type, boolean allowImplicit) {
        return cast(inner, type, allowImplicit);
    }

    // ---- Parts of values ----

    /** The value seen as a value of the given type. */
    public Expression reshape(Expression value, DataType type) {
        if (!value.getType().isVariableLength()) {
            // a tuple or a scalar is seen through a wrapper of the type, at its own place
            return value instanceof expr.Declaration ? new expr.WrapDeclaration((expr.Declaration) value, type)
                    : new expr.WrapExpression(value, type);
        }
        return compare(value, type, 0);
    }

    /** The element at <var>index</var> of a collection. */
    public Expression element(Expression value, int index, Span location) {
        return withConstant(value, index, location);
    }

    /** The <var>index</var>th part of the given type of a value. */
    public Expression slice(Expression value, DataType type, int index) {
        return compare(value, type, index);
    }

    public Expression slice(Expression value, DataType type, int index, Span location) {
        return compare(value, type, index, location);
    }

    public Expression elementOf(Expression value, DataType type, int index) {
        return compare(value, type, index);
    }

    public Expression elementOf(Expression value, DataType type, int index, Span location) {
        return compare(value, type, index, location);
    }

    public Expression elementOf(Expression value, DataType type, Expression index) {
        return compare(value, type, index);
    }

    public Expression elementOf(Expression value, DataType type, Expression index, Span location) {
        return compare(value, type, index, location);
    }

    // ---- Variables and statements ----

    /** A reference to a binding of the context. */
    public VariableExpr variableRef(Binding binding) {
        return eventRef(binding);
    }

    /** A variable standing for the symbol. */
    public VariableExpr variable(Symbol symbol, boolean nullable) {
        return new NamedSymbol(symbol.getQualifiedName(), nullable);
    }

    public VariableExpr newTemp(DataType type, boolean temporary) {
        return groupKey(type, temporary);
    }

    /** A statement assigning the value to the target. */
    public WrapperExpr2 assign(BaseExpr2 target, Expression value) {
        return new WrapperExpr2(assignExpr(target, value, Span.NONE));
    }

    /** An expression assigning the value to the target. */
    public AssignExpr assignExpr(BaseExpr2 target, Expression value) {
        return assignExpr(target, value, Span.NONE);
    }

    public AssignExpr assignExpr(BaseExpr2 target, Expression value, Span location) {
        assert target.isAssignable();
        AssignExpr result = new AssignExpr(target, cast(value, target.getType(), true));
        result.setSpan(location);
        return result;
    }

    public DoWhileStatement loopBody(String name, Conditional body, Expression test) {
        return labeled(name, test, body);
    }

    /** A jump out of the loop labeled <var>name</var>. */
    public Conditional resolveBinding(String name) {
        return parameter(name);
    }

    /** A jump to the head of the loop labeled <var>name</var>. */
    public Conditional jumpTo(String name) {
        return new NameNode(name);
    }
}
