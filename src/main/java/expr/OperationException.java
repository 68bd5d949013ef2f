package expr;

/** Indicates that an operator does not apply to the types of its operands.
 */
public class OperationException extends ExpressionException {
    public OperationException() {
    }

    public OperationException(String message) {
        super(message);
    }
}
