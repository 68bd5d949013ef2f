/*
 * An ordered list of terms to be ANDed together, built from one expression or by concatenating two
 * conjunctions.
 */
package expr;

import java.util.ArrayList;
import java.util.List;

class Conjunction {
    final List terms = new ArrayList();

    Conjunction(Conjunction first, Conjunction second) {
        this.terms.addAll(first.terms);
        this.terms.addAll(second.terms);
    }

    Conjunction(Expression expr) {
        terms.add(expr);
    }

    Expression toExpr() {
        // Folds left, so terms a, b, c become (a AND b) AND c; at least one term is required.
        Expression expr = (Expression) terms.get(0);
        for (int i = 1; i < terms.size(); i++) {
            expr = LogicTransform.and(expr, (Expression) terms.get(i));
        }
        return expr;
    }
}
