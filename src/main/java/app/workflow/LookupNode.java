/*
 * Base for nodes whose children are reached through parallel arrays from getArgumentNodes and
 * getArgumentNames. A child can be found either by its own name or by the link name at the same
 * index.
 */
package app.workflow;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class LookupNode extends BaseNode implements ArgumentedNode
{

    protected LookupNode(FlowHost context, String id, String name)
    {
        super(context, id, name);
    }

    public FlowElement findChild(String linkName) throws ExecutionException
    {
        FlowElement[] children = getArgumentNodes();
        String[] linkNames = getArgumentNames();
        // Returns the first child in array order whose own name or link name matches; e.g. a child
        // named n7 with link name orders is found by either one. No match throws with the
        // requested name.
        for (int acc = 0; acc < children.length; ++acc)
        {
            if (linkName.equals(children[acc].name()))
                return children[acc];
            if (linkNames[acc] != null && linkName.equals(linkNames[acc]))
                return children[acc];
        }
        throw new ExecutionException(linkName);
    }

    /**
     * Returns an unmodifiable map of children by all names.
     *
     * @return the named children
     */
    public Map getArgumentMap()
    {
        // Each child is entered under its own name and under its link name; a later child with a
        // clashing key overwrites the earlier one.
        Map result = new HashMap();
        FlowElement[] children = getArgumentNodes();
        String[] linkNames = getArgumentNames();
        for (int acc = 0; acc < children.length; ++acc)
        {
            FlowElement child = children[acc];
            result.put(child.name(), child);
            if (linkNames[acc] != null)
                result.put(linkNames[acc], child);
        }
        return Collections.unmodifiableMap(result);
    }

}
