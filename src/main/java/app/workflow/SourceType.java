package app.workflow;

import expr.Expression;

/**
 * The message type accepted by an input node: the name of the type and
 * an optional argument expression.
 */
public class SourceType implements NameSource
{

    private final String name;
    private final Expression argument;

    public SourceType(String name, Expression argument)
    {
        this.name = name;
        this.argument = argument;
    }

    public String getName()
    {
        return name;
    }

    public String getTypeName()
    {
        return name;
    }

    public String getMessage()
    {
        return name;
    }

    public Expression getArgument()
    {
        return argument;
    }

    public String toString()
    {
        return argument == null ? name : name + "(" + argument + ")";
    }

}
