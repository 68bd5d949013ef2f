/*
 * Abstract base for expression nodes that holds a mutable DataType and supplies default answers:
 * no binding, no children, precedence 0, the TEMP category, and bind and negate returning the node
 * itself. The category predicates isAggregate, isScalar, isReference and isRelational are final
 * and each compares getCategory with one ExprCategory, so a subclass changes them only through
 * getCategory. Subclasses must supply equals, hashCode, getCategory and isConstant.
 */
package expr;

import java.util.Collections;
import java.util.List;
import memory.TemplateSource;
import types.DataType;

public abstract class BaseExpr extends AttributedNode implements Expression {
    /** The data type of this expression. */
    protected DataType type;

    protected BaseExpr(DataType type) {
        this.type = type;
    }

    @Override
    public NumericLiteral getBinding() {
        return null;
    }

    @Override
    public abstract boolean equals(Object o);

    @Override
    public Expression bind(Evaluator evaluator) throws EvaluationException {
        return this;
    }

    @Override
    public final DataType getType() {
        return type;
    }

    @Override
    public abstract ExprCategory getCategory();

    @Override
    public int getPrecedence() {
        return 0;
    }

    @Override
    public Category getName() {
        return Category.TEMP;
    }

    @Override
    public int format(TemplateSource template, boolean initializer) {
        // Delegates the size to the current type, so a later setType call changes the result.
        return type.getSizeIn(template, initializer);
    }

    @Override
    public abstract int hashCode();

    @Override
    public Expression negate() {
        return this;
    }

    @Override
    public final boolean isAggregate() {
        return getCategory() == ExprCategory.AGGREGATE;
    }

    @Override
    public final boolean isComposite() {
        // Tests the type, not the category: any boolean-typed node answers true whatever
        // getCategory returns.
        return type.isBoolean();
    }

    @Override
    public abstract boolean isConstant();

    @Override
    public boolean isSpecial() {
        // True for ErrorExpr nodes, whose category is ERROR.
        return getCategory() == ExprCategory.ERROR;
    }

    @Override
    public boolean isPlaceholder() {
        return false;
    }

    @Override
    public boolean isNegation() {
        return false;
    }

    @Override
    public final boolean isScalar() {
        return getCategory() == ExprCategory.LOGICAL;
    }

    @Override
    public boolean isNullable() {
        return false;
    }

    @Override
    public boolean isOne() {
        return false;
    }

    @Override
    public final boolean isReference() {
        return getCategory() == ExprCategory.REF;
    }

    @Override
    public final boolean isRelational() {
        return getCategory() == ExprCategory.RELATIONAL;
    }

    @Override
    public boolean isSubquery() {
        return false;
    }

    @Override
    public boolean isZero() {
        return false;
    }

    @Override
    public void setType(DataType type) {
        // getType is final, so this setter is how subclasses such as ListExpr2 keep the reported
        // type current.
        this.type = type;
    }

    /** An expression has no value before it is evaluated. */
    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        throw new ParseErrorException();
    }

    @Override
    public List getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean isPure() {
        // Defaults to isConstant, so a subclass that changes isConstant changes this too unless it
        // also overrides isPure.
        return isConstant();
    }

    @Override
    public boolean isOutput() {
        return false;
    }
}
