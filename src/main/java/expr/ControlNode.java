package expr;

/** A window function: its name, arguments, partition, ordering and frame.
 */
public class ControlNode {
    private final String functionName;
    private final Node2 args;
    private final Expression partition;
    private final Expression orderBy;
    private final Conditional frame;

    public ControlNode(String functionName, Node2 args, Expression partition, Expression orderBy, Conditional frame) {
        this.functionName = functionName;
        this.args = args;
        this.partition = partition;
        this.orderBy = orderBy;
        this.frame = frame;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Node2 getArgs() {
        return args;
    }

    /** May be {@code null}. */
    public Expression getPartition() {
        return partition;
    }

    /** May be {@code null}. */
    public Expression getOrderBy() {
        return orderBy;
    }

    public Conditional getFrame() {
        return frame;
    }
}
