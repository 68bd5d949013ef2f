package app.workflow;

import expr.Expression;
import types.DataType;

/**
 * Binds a name to a typed variable of a context, with the expression of its
 * initial value.
 */
public class PropertyBinding extends ActivityBase implements Binding
{

    private final Context owner;
    private final String name;
    private DataType type;
    private Expression body;

    public PropertyBinding(Context context, String name, DataType type, Expression body)
    {
        assert context != null;
        owner = context;
        this.name = name;
        this.type = type;
        this.body = body;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Binding))
            return false;
        Binding other = (Binding) o;
        return owner.equals(other.getTarget()) && name.equals(other.name());
    }

    public int hashCode()
    {
        return owner.hashCode() ^ name.hashCode();
    }

    public String name()
    {
        return name;
    }

    public Context getTarget()
    {
        return owner;
    }

    public DataType getType()
    {
        return type;
    }

    public Expression getBodyRef()
    {
        return body;
    }

    public void setType(DataType type)
    {
        this.type = type;
    }

    public void setBodyRef(Expression bodyRef)
    {
        body = bodyRef;
    }

    public String toString()
    {
        return body == null ? type + " " + name : type + " " + name + " = " + body;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        visitor.enter(this, data);
        visitor.leave(this, data);
    }

}
