/*
 * Provides an evaluation exception with four constructors. Each takes an operator or check kind,
 * discards it and calls the no-argument super constructor.
 */
package expr;

public class ExprError extends EvaluationException {

    public ExprError(BinaryOp operator) {
        super();
    }

    public ExprError(ConversionType conversion) {
        super();
    }

    public ExprError(NullCheck check) {
        super();
    }

    public ExprError(UnaryOp op) {
        super();
    }
}
