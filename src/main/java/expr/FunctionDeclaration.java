package expr;

/** A declaration of a function of the filter language.
 */
public abstract class FunctionDeclaration extends Tuple {
}
