/*
 * Models a book node with typed variables, named call frames and two named links, orders and
 * trades. Variables are TypedNode members added through addMember. Frames live in an
 * insertion-ordered map keyed by frame name. The links sit in two parallel lists kept at matching
 * indexes, which LookupNode.findChild reads back through getArgumentNodes and getArgumentNames.
 */
package app.workflow;

import types.DataType;
import expr.Symbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookNode extends LookupNode implements ExtendedNode
{

    /**
     * Linked elements; the entry at index i belongs to the link name at index i of nodeNames.
     */
    private final List nodes = new ArrayList();
    /**
     * Link names, added only by setOrders and setTrades, each of them at most once.
     */
    private final List nodeNames = new ArrayList();
    /**
     * Insertion order is kept, so getFrames returns frames in the order they were added.
     */
    private final Map entries = new LinkedHashMap();

    public BookNode(FlowHost context, String id, String name)
    {
        super(context, id, name);
    }

    public ValueRef addVariable(String name, DataType type)
    {
        return (ValueRef) addMember(new TypedNode(this, name, type));
    }

    public void addFrame(CallFrame entry) throws DuplicateEntryException
    {
        String key = entry.name();
        // A second frame with the same name is refused, and the first one is kept.
        if (entries.containsKey(key))
            throw new DuplicateEntryException(key);
        entries.put(key, entry);
    }

    public Collection getFrames()
    {
        return entries.values();
    }

    public NodeType getKind()
    {
        return NodeType.BOOK;
    }

    public FlowElement getOrders()
    {
        try
        {
            // findChild also matches an element's own name, so an element itself named orders is
            // found too; no match gives null instead of the exception.
            return findChild("orders");
        }
        catch (ExecutionException e)
        {
            return null;
        }
    }

    public String[] getArgumentNames()
    {
        // Builds a new array on each call, so changing the array does not change the links.
        return (String[]) nodeNames.toArray(new String[nodeNames.size()]);
    }

    public FlowElement[] getArgumentNodes()
    {
        return (FlowElement[]) nodes.toArray(new FlowElement[nodes.size()]);
    }

    public FlowElement getTrades()
    {
        try
        {
            return findChild("trades");
        }
        catch (ExecutionException e)
        {
            return null;
        }
    }

    public void removeEntry(String id) throws ParseException2
    {
        // Removing a name that is not present throws with that name.
        CallFrame result = (CallFrame) entries.remove(id);
        if (result == null)
            throw new ParseException2(id);
    }

    public void replaceChild(String id, FlowElement after) throws ExecutionException
    {
        // Matches by element name, not by link name, and keeps the link name at that index, so a
        // replaced orders element stays linked as orders; an unknown name throws.
        for (int i = 0; i < nodes.size(); ++i)
            if (id.equals(((FlowElement) nodes.get(i)).name()))
            {
                nodes.set(i, after);
                return;
            }
        throw new ExecutionException(id);
    }

    public void setOrders(FlowElement nodeRef)
    {
        // Replaces the element already linked as orders in place, or else appends to both lists
        // together so their indexes stay aligned.
        int n = nodeNames.indexOf("orders");
        if (n >= 0)
            nodes.set(n, nodeRef);
        else
        {
            nodes.add(nodeRef);
            nodeNames.add("orders");
        }
    }

    public void setTrades(FlowElement nodeRef)
    {
        // Same rule as setOrders, for the trades link.
        int n = nodeNames.indexOf("trades");
        if (n >= 0)
            nodes.set(n, nodeRef);
        else
        {
            nodes.add(nodeRef);
            nodeNames.add("trades");
        }
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
            visitor.visit(getSymbols(), data);
        }
        visitor.leave(this, data);
    }

    public Symbol declare(String id, DataType type)
    {
        return addVariable(id, type);
    }

    public ValueRef findVariable(String id)
    {
        return (ValueRef) super.lookup(id);
    }

    public ValueRef getVariable(int index)
    {
        return (ValueRef) super.getSymbol(index);
    }

}
