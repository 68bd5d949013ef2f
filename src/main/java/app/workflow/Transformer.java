package app.workflow;

import expr.Conditional;
import expr.Expression;
import expr.NodeSequence;
import expr.Statement;

/**
 * Applies a {@link ValueVisitor} to statements, expressions and sequences through a {@link ReplacingTransformer}.
 */
public class Transformer {

    /**
     * One replacer per Transformer, reused for every call.
     */
    private final ReplacingTransformer replacer;

    /**
     * Creates a new Transformer instance.
     */
    public Transformer() {
        // Created through an overridable factory, so a subclass can supply its own replacer.
        this.replacer = createReplacer();
    }

    /**
     * Creates a new ReplacingTransformer instance.
     *
     * @return a new ReplacingTransformer instance
     */
    protected ReplacingTransformer createReplacer() {
        // Runs during the constructor, before any subclass fields are assigned.
        return new ReplacingTransformer();
    }

    /**
     * Transform the given statement using the specified visitor.
     *
     * @param expr    the statement to transform
     * @param visitor the visitor used for transformation
     * @return the transformed statement
     */
    public Statement transform(Statement expr, ValueVisitor visitor) {
        // The cast to Statement assumes the replacement of a statement is itself a Statement.
        return (Statement) replacer.visit(expr, visitor);
    }

    /**
     * Transform the given expression using the specified visitor.
     *
     * @param expression the expression to transform
     * @param subst      the visitor used for transformation
     * @return the transformed expression
     */
    public Expression transform(Expression expression, ValueVisitor subst) {
        // Returns the input expression itself when nothing was replaced.
        return replacer.replaceExpression(expression, subst);
    }

    /**
     * Apply transformations to a sequence of conditionals using the given visitor.
     *
     * @param sequence the sequence of conditionals to transform
     * @param subst    the visitor used for transformation
     */
    public void transform(NodeSequence sequence, ValueVisitor subst) {
        // Each conditional is visited in sequence order. Replacements returned by visit are not
        // stored back into the sequence.
        for (Conditional e : (Iterable<Conditional>) sequence) {
            replacer.visit(e, subst);
        }
    }
}
