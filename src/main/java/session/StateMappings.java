/*
 * Holds the four per-branch statement lists that linkCalcs fills in.
 */
package session;

import expr.ListExpr;

public class StateMappings {
    protected StateMappings() {
        super();
    }
    ListExpr firstValues;
    ListExpr firstDeltas;
    ListExpr secondValues;
    ListExpr secondDeltas;
}
