/*
 * Pairs an Expression value with an integer index.
 */
package alloc;

import expr.Expression;

public interface Entry {
    Expression getValue();

    int getIndex();
}
