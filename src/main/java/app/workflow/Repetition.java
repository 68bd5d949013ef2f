package app.workflow;

import expr.Expression;
import expr.Symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The repetition state of a node: how its events are repeated (by a limit,
 * a time window or a count), the key symbols that partition it and the
 * expressions that order it.
 */
public class Repetition extends StampedBase implements FlowState
{

    private final List keys = new ArrayList();
    private final List orders = new ArrayList();
    private final List directions = new ArrayList();
    private RepeatMode repeatMode;
    private Expression condition;
    private FlowElement owner;
    private int count;
    private int position = -1;
    private int limit;
    private long timestamp;

    public Repetition()
    {
    }

    public Repetition(FlowElement owner)
    {
        this.owner = owner;
    }

    public void addSymbol(Symbol symbol) throws DuplicateChildException
    {
        if (keys.contains(symbol))
            throw new DuplicateChildException(symbol.getName());
        keys.add(symbol);
    }

    public void setExpression(Expression e, SortOrder u)
    {
        orders.add(e);
        directions.add(u);
    }

    public int getCount()
    {
        return count;
    }

    public int getPosition()
    {
        return position;
    }

    public int getLimit()
    {
        return limit;
    }

    public List getItems()
    {
        return Collections.unmodifiableList(keys);
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public FlowElement getOwner()
    {
        return owner;
    }

    public RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    /** The state is active once it has a mode of repetition. */
    public boolean isActive()
    {
        return repeatMode != null;
    }

    public void setCondition(Expression condition)
    {
        this.condition = condition;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
    }

    public String toString()
    {
        return "repeat " + repeatMode + " " + keys;
    }

}
