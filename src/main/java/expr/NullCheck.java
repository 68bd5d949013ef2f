/*
 * Lists the two null tests, IS_NULL and IS_NOT_NULL, that NullTest and ExprError accept.
 */
package expr;

public enum NullCheck {
    IS_NULL, IS_NOT_NULL;
}
