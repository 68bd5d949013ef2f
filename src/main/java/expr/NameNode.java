package expr;

/** A {@code continue} statement; the name is the label of the statement it leaves, or null.
 */
public class NameNode extends JumpNode {
    public NameNode(String name) {
        super(name);
    }

    @Override
    protected NameNode copy() {
        return new NameNode(name);
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        visitor.enter(this, arg);
        visitor.leave(this, arg);
    }
}
