/*
 * Conditional node made of an optional value expression plus an ordered list of Conditional
 * clauses held in the inherited items list. Substitution and filtering each build a new
 * CaseExpression and leave this one untouched, while accept rewrites the value expression and the
 * clauses in place. The statement, conditional and Node2 entry points all delegate to those same
 * two builders, so a CaseExpression can itself stand as a clause inside another one.
 */
package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Operator for conditional expressions.
 */
public class CaseExpression extends ElementList implements NodeSequence
{
    private static final List descriptors = Arrays.asList(new Marker[] {
        new PropertyDescriptor("valueExpression", CaseExpression.class, Expression.class),
    });


    /**
     * May be null; every method here that reads it checks for null first.
     */
    private Expression valueExpression;

    public CaseExpression(Expression valueExpression) {
        this.valueExpression = valueExpression;
    }
    public CaseExpression(Expression valueExpression, Conditional... clauses) {
        super(clauses);
        this.valueExpression = valueExpression;
    }
    public CaseExpression(Expression valueExpression, List clauses) {
        super(clauses);
        this.valueExpression = valueExpression;
    }
    public CaseExpression substituteCase(ValueVisitor visitor) {
        ArrayList clauses = new ArrayList(items.size());
        // Clauses keep their order, and each is replaced by its own resolved copy, so nested
        // clauses are resolved recursively.
        for (Conditional p: (List<Conditional>) items) {
            clauses.add(p.resolve(visitor));
        }
        return new CaseExpression(valueExpression == null ? null : valueExpression.substitute6(visitor), clauses);
    }
    public CaseExpression filterCase(NodeFilter condition) {
        ArrayList clauses = new ArrayList(items.size());
        for (Conditional p: (List<Conditional>) items) {
            // Clauses failing the test are dropped, and the survivors are pruned further; if none
            // pass, the result has an empty clause list.
            if (condition.test(p)) {
                clauses.add(p.pruneExpression(condition));
            }
        }
        try {
            if (false) throw (WorkflowRuntimeException) null;
            return new CaseExpression(valueExpression == null ? null : valueExpression.substitute6(null), clauses);
        } catch (WorkflowRuntimeException ignore) {
            throw new Error(ignore);
        }
    }
    public Expression getValueExpression() {
        return valueExpression;
    }
    public void setValueExpression(Expression value) {
        this.valueExpression = value;
    }
    public void accept(Visitor visitor, Object acceptor) {
        if (visitor.enter(this, acceptor)) {
            if (valueExpression != null) {
                // The value expression is visited before the clauses, so a visitor sees it before
                // any branch.
                valueExpression = visitor.visit(valueExpression, acceptor);
            }
            for (int i = 0; i < items.size(); ++i) {
                // Each result is written back at the same index, so items must be a list that
                // supports set.
                items.set(i, visitor.visit((Conditional) items.get(i), acceptor));
            }
        }
        visitor.leave(this, acceptor);
    }
    public Statement pruneStatement(NodeFilter condition) {
        return filterCase(condition);
    }
    public Statement substitute4(ValueVisitor visitor) {
        return substituteCase(visitor);
    }
    public Conditional pruneExpression(NodeFilter condition) {
        return filterCase(condition);
    }
    public Conditional resolve(ValueVisitor visitor) {
        return substituteCase(visitor);
    }
        public Node2 filter(NodeFilter condition) {
        return filterCase(condition);
    }
        public Node2 substitute(ValueVisitor visitor) {
        return substituteCase(visitor);
    }
}
