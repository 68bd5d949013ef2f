package expr;

import types.DataType;

public class ConversionException extends EvaluationException {
    private DataType left;
    private DataType right;

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(DataType left, DataType right) {
        super("types " + left + " and " + right + " are incompatible");
        this.left = left;
        this.right = right;
    }
}
