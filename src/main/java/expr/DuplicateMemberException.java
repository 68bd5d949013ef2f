package expr;

/** Indicates that a member of the given name has already been added.
 */
public class DuplicateMemberException extends ExpressionException {
    public DuplicateMemberException(String name) {
        super(name);
    }
}
