/*
 * Holds one named, mutable value bound inside a Context, serving as a Handler whose body is that
 * value. equals accepts any Handler with an equal target and name, and hashCode combines the same
 * two fields, so changing the value never changes equality.
 */
package app.workflow;

import expr.Value;
import types.DataType;

/**
 * Binds a name to a value within a context.
 */
public class Binding2 extends ActivityBase implements Handler
{

    private final Context owner;
    private final String name;
    private Value value;

    public Binding2(Context context, String name, Value value)
    {
        // A null context is refused only with assertions on; equals and hashCode both call methods
        // on the owner.
        assert context != null;
        owner = context;
        this.name = name;
        this.value = value;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Handler))
            return false;
        Handler other = (Handler) o;
        return owner.equals(other.getTarget()) && name.equals(other.name());
    }

    public DataType getType()
    {
        return value.getType();
    }

    public String name()
    {
        return name;
    }

    public Context getTarget()
    {
        return owner;
    }

    public Value getHandlerBody()
    {
        return value;
    }

    public int hashCode()
    {
        return owner.hashCode() ^ name.hashCode();
    }

    public void setHandlerBody(Value value)
    {
        this.value = value;
    }

    public String toString()
    {
        return name + " = " + value;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        // No members are visited; enter's result is ignored and leave always follows.
        visitor.enter(this, data);
        visitor.leave(this, data);
    }

}
