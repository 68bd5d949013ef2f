package app.workflow;

import expr.Expression;

/**
 * The message filter of an input: its condition, which may refer to named
 * values the program sets at run time (setMessageFilterValue). The same as
 * {@link NamedValueHolder}, under the name the filter compiler uses.
 */
public interface MessageFilter extends NamedValueHolder
{

    /** Returns the condition, as {@link #getValue()}. */
    default Expression getFields()
    {
        return getValue();
    }

    /** Returns whether the condition refers to the named value, as {@link #containsName(String)}. */
    default boolean accepts(String name)
    {
        return containsName(name);
    }

}
