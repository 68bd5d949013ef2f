package app.workflow;

import expr.Expression;

/**
 * A named value whose expression may refer to other names.
 */
public interface NamedValueHolder
{
    String getName();

    Expression getValue();

    void setValue(Expression value);

    /**
     * Returns whether the expression of the value refers to the given name.
     *
     * @param name the name to look for
     * @return true if the value refers to the name
     */
    boolean containsName(String name);
}
