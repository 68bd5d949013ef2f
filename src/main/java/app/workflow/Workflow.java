package app.workflow;

import expr.Expression;
import expr.Value;
import types.DataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base of the sections of a host: an ordered list of flow items with a
 * context of its own, whose parent is the host.
 */
abstract class Workflow extends ActivityBase implements SectionHolder
{

    private final FlowHost host;
    private final SymbolRegistry symbols;
    private final List items = new ArrayList();
    private FlowElement owner;
    private FlowItem defaultItem;

    Workflow(FlowHost host)
    {
        this.host = host;
        this.symbols = new SymbolRegistry(this);
    }

    public void insertItem(int index, FlowItem item)
    {
        items.add(index, item);
        readOwner(item);
    }

    public void addItem(FlowItem item)
    {
        items.add(item);
        readOwner(item);
    }

    // the items of a section read the stream of the section, which the first item names
    private void readOwner(FlowItem item)
    {
        if (owner == null)
            owner = item.getParentNode();
        else if (item.getParentNode() == null)
            item.setParentNode(owner);
    }

    public FlowItem getFirstItem()
    {
        return defaultItem;
    }

    public void setDefault(FlowItem item)
    {
        defaultItem = item;
        item.setSection(this);
        readOwner(item);
    }

    public FlowElement getOwner()
    {
        return owner;
    }

    public List getItems()
    {
        return Collections.unmodifiableList(items);
    }

    public void removeItem(FlowItem item)
    {
        items.remove(item);
        if (item == defaultItem)
            defaultItem = null;
    }

    public void setOwner(FlowElement element)
    {
        owner = element;
    }

    /** Visits the items; a copy of the list is visited, as visitors may change it. */
    protected void visitChildren(FlowVisitor visitor, Object data)
    {
        List all = new ArrayList(items);
        if (defaultItem != null)
            all.add(defaultItem);
        visitor.visit(all, data);
    }

    // Context

    public Handler defineValue(String name, Value value) throws StateException
    {
        return symbols.defineValue(name, value);
    }

    public void declareType(String name, DataType type) throws TypeMismatchException
    {
        symbols.declareType(name, type);
    }

    public Binding createBinding(String name, DataType type, Expression value) throws RewriteException
    {
        return symbols.createBinding(name, type, value);
    }

    public Handler findHandler(String name) throws UnknownNodeException
    {
        return symbols.findHandler(name);
    }

    public Collection getValues()
    {
        return symbols.getValues();
    }

    public DataType lookupType(String name) throws UnknownTypeException
    {
        return symbols.lookupType(name);
    }

    public Context getParent()
    {
        return host;
    }

    public Binding findBinding(String name) throws NodeNotFoundException
    {
        return symbols.findBinding(name);
    }

    public Collection getBindings()
    {
        return symbols.getBindings();
    }

    public boolean hasDefinition(String name)
    {
        return symbols.hasDefinition(name);
    }

    public boolean hasType(String name)
    {
        return symbols.hasType(name);
    }

    public boolean hasProperty(String name)
    {
        return symbols.hasProperty(name);
    }

}
