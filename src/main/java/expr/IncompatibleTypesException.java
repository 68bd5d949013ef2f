package expr;

import types.DataType;

public class IncompatibleTypesException extends EvaluationException {
    private DataType left;
    private DataType right;

    public IncompatibleTypesException(String message) {
        super(message);
    }

    public IncompatibleTypesException(DataType left, DataType right) {
        super("types " + left + " and " + right + " are incompatible");
        this.left = left;
        this.right = right;
    }
}
