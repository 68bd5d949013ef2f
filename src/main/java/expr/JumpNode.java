package expr;

import app.workflow.ValueVisitor;

/** A {@code break} or {@code continue} statement; the name is the label of the statement it leaves, or null.
 */
public abstract class JumpNode extends NamedNode {
    protected JumpNode(String name) {
        super(name);
    }

    /** A statement of the same kind with the same label. */
    protected abstract JumpNode copy();

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj != null && obj.getClass() == getClass() && java.util.Objects.equals(name, ((JumpNode) obj).name);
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
    public Statement pruneStatement(NodeFilter filter) {
        return copy();
    }

    @Override
    public Statement substitute4(ValueVisitor resolver) {
        return copy();
    }
}
