package session;

import expr.Expression;

/**
 * Records the replacement a local rule chooses for the expression it is looking at.
 */
class ChangeTracker2 {
    private Expression replacement;

    void replaceTop(Expression replacement) {
        this.replacement = replacement;
    }

    boolean isReplaced() {
        return replacement != null;
    }

    Expression takeReplacement() {
        Expression result = replacement;
        replacement = null;
        return result;
    }
}
