/*
 * Rewrites a boolean tree into a Disjunction of Conjunctions (disjunctive normal form).
 * LogicTransform handles dispatch and NOT push-down, and every other node is wrapped as a one-term
 * leaf.
 */
package expr;

import java.util.List;

class DnfConverter extends LogicTransform {
    Disjunction convertBinary(BinaryExpr binary) {
        switch (binary.op) {
            case AND:
                Disjunction l = (Disjunction) transform(binary.left);
                Disjunction r = (Disjunction) transform(binary.right);
                Disjunction result = new Disjunction();
                // AND distributes as a cross product of both sides' conjuncts. For example, (a OR
                // b) AND c pairs [a] and [b] with [c], giving (a AND c) OR (b AND c); the sizes
                // multiply, 2 by 1 here.
                for (Conjunction leftTerm : (List<Conjunction>) l.conjuncts) {
                    for (Conjunction rightTerm : (List<Conjunction>) r.conjuncts) {
                        result.conjuncts.add(new Conjunction(leftTerm, rightTerm));
                    }
                }
                return result;
            case OR:
                // OR just concatenates both sides' conjuncts.
                return new Disjunction((Disjunction) transform(binary.left), (Disjunction) transform(binary.right));
            default:
                // Any other binary operator is kept whole as a single leaf.
                return new Disjunction(binary);
        }
    }

    protected Disjunction wrapLeaf(Expression expr) {
        return new Disjunction(expr);
    }

    @Override
    protected Object transformLeaf(Expression leaf) {
        return wrapLeaf(leaf);
    }

    @Override
    Object transformBinary(BinaryExpr binary) {
        return convertBinary(binary);
    }
}
