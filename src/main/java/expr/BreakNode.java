package expr;

/** A {@code break} statement; the name is the label of the statement it leaves, or null.
 */
public class BreakNode extends JumpNode {
    public BreakNode(String name) {
        super(name);
    }

    @Override
    protected BreakNode copy() {
        return new BreakNode(name);
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        visitor.enter(this, arg);
        visitor.leave(this, arg);
    }
}
