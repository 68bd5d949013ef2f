package expr;

/** Indicates that a constant index lies outside the bounds of an array or string.
 */
public class IndexOutOfRangeException extends EvaluationException {
    public IndexOutOfRangeException(int index, int length) {
        super("index " + index + " is out of range 0.." + length);
    }
}
