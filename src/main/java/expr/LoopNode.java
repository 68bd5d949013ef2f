package expr;

/**
 * A labelled statement that runs a body under a condition.
 */
public abstract class LoopNode extends NamedNode2 {
    protected Expression condition;

    protected Conditional body;

    protected LoopNode(String name, Expression condition, Conditional body) {
        super(name);
        this.condition = condition;
        this.body = body;
    }

    public Expression getCondition() {
        return condition;
    }

    public Conditional getBody() {
        return body;
    }

    public void setBody(Conditional body) {
        this.body = body;
    }
}
