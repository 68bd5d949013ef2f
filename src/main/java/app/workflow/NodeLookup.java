package app.workflow;

import java.util.Collection;
import java.util.Iterator;

/**
 * Finds named objects in collections.
 */
final class NodeLookup
{

    private NodeLookup()
    {
    }

    /** Returns the first object of the collection with the given name, or null if there is none. */
    static Named find(Collection objects, String name)
    {
        for (Iterator it = objects.iterator(); it.hasNext();)
        {
            Named obj = (Named) it.next();
            if (name.equals(obj.name()))
                return obj;
        }
        return null;
    }

}
