package app.workflow;

/**
 * Thrown when a field is not a member of the given scope (a named tuple),
 * or when a field index is out of range.
 */
public class FieldReferenceException extends WorkflowException
{

    private final String scope;
    private final String field;

    public FieldReferenceException(String scope, String field)
    {
        super("no field '" + field + "' in " + scope);
        this.scope = scope;
        this.field = field;
    }

    public FieldReferenceException(int index)
    {
        super("field index out of range: " + index);
        this.scope = null;
        this.field = String.valueOf(index);
    }

    public String getScope()
    {
        return scope;
    }

    public String getField()
    {
        return field;
    }

}
