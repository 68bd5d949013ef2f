package app.workflow;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Filters the messages of an input by the values of some of their fields:
 * a message passes when the value of a filter field is one of the accepted
 * values.
 */
public class MessageFilter
{

    private final List fields;
    private final Set values = new LinkedHashSet();

    /**
     * @param fields the names of the fields the filter applies to
     */
    public MessageFilter(List fields)
    {
        this.fields = fields;
    }

    public List getFields()
    {
        return fields;
    }

    public void addValue(String value)
    {
        values.add(value);
    }

    public Set getValues()
    {
        return Collections.unmodifiableSet(values);
    }

    public boolean accepts(String value)
    {
        return values.contains(value);
    }

}
