package expr;

import app.workflow.ValueVisitor;

/** A {@code break} statement; the name is the label of the statement it leaves, or null.
 */
public class BreakNode extends NamedNode {
    public BreakNode(String name) {
        super(name);
    }

    public BreakNode copy(ValueVisitor resolver) {
        return new BreakNode(name);
    }

    public BreakNode copy(NodeFilter filter) {
        return new BreakNode(name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof BreakNode && java.util.Objects.equals(name, ((BreakNode) obj).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(name);
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        visitor.enter(this, arg);
        visitor.leave(this, arg);
    }

    @Override
    public Statement pruneStatement(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Statement substitute4(ValueVisitor resolver) {
        return copy(resolver);
    }

    @Override
    public Conditional pruneExpression(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Conditional resolve(ValueVisitor resolver) {
        return copy(resolver);
    }

    @Override
    public Node2 filter(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Node2 substitute(ValueVisitor resolver) {
        return copy(resolver);
    }
}
