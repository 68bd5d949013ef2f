/*
 * Serves as the base for labeled numeric literals whose number comes from the subclass's
 * computeNumber. describe and getSourceText return the label when one is set and otherwise fall
 * back to Value's text. isBoolean and getValue both return that computed number, and getBinding
 * returns the literal itself.
 */
package expr;

import types.DataType;

public abstract class LiteralValue extends Value implements NumericLiteral {
    protected String label;

    protected LiteralValue(String label, DataType type) {
        super(type);
        this.label = label;
    }

    @Override
    public NumericLiteral getBinding() {
        return this;
    }

    @Override
    public final String describe() {
        return label != null ? label : super.describe();
    }

    @Override
    public String getSourceText() {
        return label != null ? label : super.getSourceText();
    }

    @Override
    public Number isBoolean() {
        return this.computeNumber();
    }

    @Override
    public abstract Number computeNumber();

    @Override
    public Object getValue() {
        return this.computeNumber();
    }
}
