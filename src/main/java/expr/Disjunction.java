/*
 * An ordered list of Conjunctions to be ORed together; the empty form is filled by callers such as
 * DnfConverter.
 */
package expr;

import java.util.ArrayList;
import java.util.List;

class Disjunction {
    final List conjuncts = new ArrayList();

    Disjunction() {
    }

    Disjunction(Disjunction first, Disjunction second) {
        this.conjuncts.addAll(first.conjuncts);
        this.conjuncts.addAll(second.conjuncts);
    }

    Disjunction(Expression expr) {
        conjuncts.add(new Conjunction(expr));
    }

    Expression toExpr() {
        // Folds left over the conjunctions' expressions and needs at least one; an empty list
        // makes get(0) throw.
        Expression expr = ((Conjunction) conjuncts.get(0)).toExpr();
        for (int i = 1; i < conjuncts.size(); i++) {
            expr = LogicTransform.or(expr, ((Conjunction) conjuncts.get(i)).toExpr());
        }
        return expr;
    }
}
