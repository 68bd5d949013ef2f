package app.workflow;

import types.DataType;

/**
 * Thrown when a type has no member of the given name; carries the type and the name.
 */
public class TypedException extends WorkflowException
{

    private final DataType type;

    public TypedException(DataType type, String member)
    {
        super(member);
        this.type = type;
    }

    public DataType getType()
    {
        return type;
    }

}
