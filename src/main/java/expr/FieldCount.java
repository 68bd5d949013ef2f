package expr;

import app.workflow.StampedBase;

/** An ordering key: a value and the symbol that gives the order direction.
 */
public class FieldCount extends StampedBase {
    private final Expression value;
    private final Symbol direction;

    public FieldCount(Expression value, Symbol direction) {
        this.value = value;
        this.direction = direction;
    }
}
