package expr;

/**
 * Something called with arguments, e.g. a built-in function.
 */
public interface ArgsHolder {
    /** The specifications of the arguments. */
    Argument[] getArgSpecs();
}
