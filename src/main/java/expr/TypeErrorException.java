/*
 * Declares an evaluation exception that adds no fields, constructors or methods.
 */
package expr;

public class TypeErrorException extends EvaluationException {
}
