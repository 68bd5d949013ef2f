package expr;

/** Indicates that an error occurred during evaluation of an expression.
 */
public class EvaluationException extends ExpressionException {
    /** Calls {@link ExpressionException#ExpressionException()}. */
    public EvaluationException() {
    }

    /** Calls {@link ExpressionException#ExpressionException(String)}. */
    public EvaluationException(String message) {
        // This is checked through ExpressionException, so callers must catch or declare it.
        super(message);
    }

    /** Calls {@link ExpressionException#ExpressionException(Throwable)}. */
    public EvaluationException(Throwable cause) {
        super(cause);
    }
}
