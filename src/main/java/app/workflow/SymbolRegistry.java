package app.workflow;

import expr.Expression;
import expr.Value;
import types.DataType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named values (handlers), types and bindings defined in a context.
 * Values and bindings share one name space; types have their own.
 */
public class SymbolRegistry
{

    private final Context owner;
    private final Map values = new LinkedHashMap();
    private final Map types = new LinkedHashMap();
    private final Map bindings = new LinkedHashMap();

    public SymbolRegistry(Context owner)
    {
        this.owner = owner;
    }

    public Handler defineValue(String name, Value value) throws StateException
    {
        if (isDefined(name))
            throw new StateException(name);
        Handler result = new Binding2(owner, name, value);
        values.put(name, result);
        return result;
    }

    public void declareType(String name, DataType type) throws TypeMismatchException
    {
        if (types.containsKey(name))
            throw new TypeMismatchException(name);
        types.put(name, type);
    }

    public Binding createBinding(String name, DataType type, Expression value) throws RewriteException
    {
        if (isDefined(name))
            throw new RewriteException(name);
        Binding result = new PropertyBinding(owner, name, type, value);
        bindings.put(name, result);
        return result;
    }

    public Handler findHandler(String name) throws UnknownNodeException
    {
        Handler result = (Handler) values.get(name);
        if (result == null)
            throw new UnknownNodeException(name);
        return result;
    }

    public Collection getValues()
    {
        return Collections.unmodifiableCollection(values.values());
    }

    public DataType lookupType(String name) throws UnknownTypeException
    {
        DataType result = (DataType) types.get(name);
        if (result == null)
            throw new UnknownTypeException(name);
        return result;
    }

    public Binding findBinding(String name) throws NodeNotFoundException
    {
        Binding result = (Binding) bindings.get(name);
        if (result == null)
            throw new NodeNotFoundException(name);
        return result;
    }

    public Collection getBindings()
    {
        return Collections.unmodifiableCollection(bindings.values());
    }

    public boolean hasDefinition(String name)
    {
        return values.containsKey(name);
    }

    public boolean hasType(String name)
    {
        return types.containsKey(name);
    }

    public boolean hasProperty(String name)
    {
        return bindings.containsKey(name);
    }

    /** Removes the value or binding of the given name. */
    public void removeNode(String name)
    {
        if (values.remove(name) == null)
            bindings.remove(name);
    }

    private boolean isDefined(String name)
    {
        return values.containsKey(name) || bindings.containsKey(name);
    }

}
