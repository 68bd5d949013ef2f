package app.workflow;

import expr.Expression;

/**
 * Loop node that repeats while its condition holds.
 */
public class RepeatWhileNode extends SingleChildNode implements Node2 {
    /**
     * Null until setCondition runs; transform expects it to be set.
     */
    private Expression condition;

    /**
     * Constructs a new RepeatWhileNode with the given host, name, and description.
     *
     * @param host The host of the node.
     * @param name The name of the node.
     * @param description The description of the node.
     */
    public RepeatWhileNode(FlowHost host, String name, String description) {
        super(host, name, description);
    }

    /** Returns Node's type. */
    @Override
    public NodeType getKind() {
        // While nodes always report NodeType.REPEAT_WHILE.
        return NodeType.REPEAT_WHILE;
    }

    /** Returns the loop condition's expression. */
    @Override
    public Expression getCondition() {
        return condition;
    }

    /** Applies the transformation to the items and to the loop condition. */
    @Override
    protected void transform(Transformer exprSubst, ValueVisitor subst) {
        // Member expressions are rewritten before the loop condition.
        super.transform(exprSubst, subst);
        // Checked only with assertions enabled; otherwise a null condition is handed to the
        // transformer.
        assert condition != null;
        // The condition is replaced by the rewritten expression, or stays the same object when
        // nothing changes.
        condition = exprSubst.transform(condition, subst);
    }

    /** Sets the loop condition's expression. */
    @Override
    public void setCondition(Expression condition) {
        this.condition = condition;
    }

    /**
     * Accepts a visitor and visits the children of this node.
     *
     * @param visitor the visitor to accept
     * @param arg an optional argument to be passed to the visitor
     */
    @Override
    public void accept(FlowVisitor visitor, Object arg) {
        // Only the members are visited, not the condition. leave is called in either case.
        if (visitor.enter(this, arg)) {
            visitor.visit((getSymbols()), arg);
        }
        visitor.leave(this, arg);
    }
}
