package expr;

import app.workflow.Typed;
import app.workflow.ValueVisitor;
import java.util.List;
import memory.TemplateSource;
import types.DataType;

/**
 * An expression: a typed node that has a value.
 */
public interface Expression extends Node2, Typed {
    DataType getType();

    void setType(DataType type);

    /** The syntactic category of the expression. */
    ExprCategory getCategory();

    /** The category of the storage the expression denotes. */
    Category getName();

    /** Binding strength: higher binds tighter. */
    int getPrecedence();

    /** The operands of this expression. */
    List getChildren();

    /**
     * Returns a copy of this expression with the values the resolver names substituted; a null
     * resolver makes a plain copy.
     */
    Expression substitute6(ValueVisitor resolver);

    /**
     * Computes the value of this expression.
     *
     * @throws EvaluationException if the expression has no constant value
     */
    Value evaluate(Evaluator evaluator) throws EvaluationException;

    /**
     * Returns the expression simplified as far as the evaluator can.
     */
    Expression bind(Evaluator evaluator) throws EvaluationException;

    /** The literal value of this expression, or null if it is not a literal. */
    NumericLiteral getBinding();

    /** The size of the value in the given template. */
    int format(TemplateSource template, boolean initializer);

    /** The logical negation of the expression, where {@link #isNegation} says it has one. */
    Expression negate();

    boolean isConstant();

    boolean isNullable();

    /** Whether evaluating the expression has no side effect. */
    boolean isPure();

    /** Whether the expression denotes an output. */
    boolean isOutput();

    boolean isOne();

    boolean isZero();

    boolean isPlaceholder();

    /** Whether {@link #negate} gives the negation of the expression. */
    boolean isNegation();

    boolean isSubquery();

    /** Whether the category is {@link ExprCategory#ERROR}. */
    boolean isSpecial();

    /** Whether the category is {@link ExprCategory#AGGREGATE}. */
    boolean isAggregate();

    /** Whether the type is boolean. */
    boolean isComposite();

    /** Whether the category is {@link ExprCategory#LOGICAL}. */
    boolean isScalar();

    /** Whether the category is {@link ExprCategory#REF}. */
    boolean isReference();

    /** Whether the category is {@link ExprCategory#RELATIONAL}. */
    boolean isRelational();

    /** Whether a value can be assigned to the expression: a reference to an output, a temporary or a variable. */
    default boolean isAssignable() {
        Category category = getName();
        return isReference() && (category == Category.OUTPUT || category == Category.TEMP || category == Category.VARIABLE);
    }

    /** Whether the expression is not an error. */
    default boolean isValid() {
        return !isSpecial();
    }

    /** Whether the expression is the literal true. */
    default boolean isTrueConstant() {
        return this instanceof BoolLiteral && ((BoolLiteral) this).isTrue();
    }

    /** Whether the expression is the literal false. */
    default boolean isFalseConstant() {
        return this instanceof BoolLiteral && ((BoolLiteral) this).isFalse();
    }

    /** Whether the expression is the literal null. */
    default boolean isNullLiteral() {
        return this == NullValue.NULL;
    }
}
