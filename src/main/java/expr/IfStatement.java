package expr;

import app.workflow.ValueVisitor;

/** An if statement with an optional label and an optional else branch.
 */
public class IfStatement extends NamedNode2 {
    private Expression condition;
    private Conditional thenStatement;
    private Conditional elseStatement;

    public IfStatement(Expression condition, Conditional thenStatement) {
        this(null, condition, thenStatement, null);
    }

    public IfStatement(Expression condition, Conditional thenStatement, Conditional elseStatement) {
        this(null, condition, thenStatement, elseStatement);
    }

    public IfStatement(String label, Expression condition, Conditional thenStatement, Conditional elseStatement) {
        super(label);
        this.condition = condition;
        this.thenStatement = thenStatement;
        this.elseStatement = elseStatement;
    }

    public IfStatement rebind(ValueVisitor resolver) {
        return new IfStatement(name, condition.substitute6(resolver), thenStatement.resolve(resolver),
                elseStatement == null ? null : elseStatement.resolve(resolver));
    }

    public IfStatement prune(NodeFilter filter) {
        return new IfStatement(name, condition.substitute6(null), thenStatement.pruneExpression(filter),
                elseStatement == null ? null : elseStatement.pruneExpression(filter));
    }

    public Expression getCondition() {
        return condition;
    }

    public Conditional getThenStatement() {
        return thenStatement;
    }

    /** The else branch; may be {@code null}. */
    public Conditional getElseStatement() {
        return elseStatement;
    }

    public void setThenStatement(Conditional thenStatement) {
        this.thenStatement = thenStatement;
    }

    /** Sets the else branch; may be {@code null}. */
    public void setElseStatement(Conditional elseStatement) {
        this.elseStatement = elseStatement;
    }

    @Override
    public boolean isTerminal() {
        return elseStatement != null && thenStatement.isTerminal() && elseStatement.isTerminal();
    }

    @Override
    public void accept(Visitor v, Object obj) {
        if (v.enter(this, obj)) {
            condition = v.visit(condition, obj);
            thenStatement = v.visit(thenStatement, obj);
            if (elseStatement != null) {
                elseStatement = v.visit(elseStatement, obj);
            }
        }
        v.leave(this, obj);
    }

    @Override
    public Statement pruneStatement(NodeFilter filter) {
        return prune(filter);
    }

    @Override
    public Statement substitute4(ValueVisitor resolver) {
        return rebind(resolver);
    }
}
