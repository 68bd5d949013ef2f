/*
 * Declares an evaluation exception that adds no fields, constructors or methods.
 */
package expr;

public class ParseErrorException extends EvaluationException {
}
