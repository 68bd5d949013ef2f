package app.workflow;

import expr.ColumnAccess;
import expr.Expression;
import expr.Symbol;
import expr.Value;
import expr.VariableRef;
import types.DataType;

import java.util.Collection;
import java.util.List;

/**
 * Container flow element that keeps its names in a SymbolRegistry and its items as members.
 * Expression rewrites (bind, replaceChild) run over every item expression and over the
 * configuration list.
 */
public abstract class BaseFlow extends LookupNode implements ContainerNode {

    /**
     * Every Context call on this flow is delegated to this registry, which is created once per
     * flow and never replaced.
     */
    private final SymbolRegistry symbols;
    /**
     * Starts as an empty list. setElements may replace it with null, which transform checks for.
     */
    private ElementList config = new ElementList();

    protected BaseFlow(FlowHost host, String name, String description) {
        super(host, name, description);
        // The registry is built after super() returns and gets this flow as its owner.
        this.symbols = new SymbolRegistry(this);
    }

    /**
     * Defines a named value in this flow container.
     *
     * @param name the name of the value
     * @param value the value definition
     * @return the handler created for the value
     * @throws StateException if the value cannot be defined
     */
    @Override
    public Handler defineValue(String name, Value value)
        throws StateException {
        return symbols.defineValue(name, value);
    }

    /**
     * Declares a type for the given name.
     *
     * @param name the name of the type
     * @param type the data type descriptor
     * @throws TypeMismatchException if the type cannot be declared
     */
    @Override
    public void declareType(String name, DataType type)
        throws TypeMismatchException {
        symbols.declareType(name, type);
    }

    /** Create an item with the given name and type. */
    @Override
    public ItemRef createItem(String name, DataType type) {
        return createItem(name, type, null);
    }

    /** Create an item with the given name, type, and initialization expression. */
    @Override
    public ItemRef createItem(String name, DataType type, Expression init) {
        // addMember must return the ValueNode it was given, because the result is cast to ItemRef.
        return (ItemRef) addMember(new ValueNode(this, name, type, init));
    }

    /** Create an item from an expression. */
    @Override
    public ItemRef createItem(String name, Expression expr) {
        return createItem(name, expr.getType(), expr);
    }

    /** Create an item from a symbol of one of the arguments. */
    @Override
    public ItemRef createItem(String name, Symbol sym) {
        // Checked only when assertions are enabled: the symbol's owner must be one of this flow's
        // arguments.
        assert getArgumentMap().containsKey(sym.getOwner().name());
        // The owner is cast to FlowElement, so a symbol whose owner is some other kind of symbol
        // table fails here with ClassCastException.
        VariableRef var = new VariableRef((FlowElement) sym.getOwner(), true);
        // The new item's expression reads the symbol through its owner. Its type is copied from
        // the symbol when the item is created and is not kept in sync afterwards.
        return createItem(name, sym.getType(), new ColumnAccess(var, sym));
    }

    /** Create a binding with a type and value expression. */
    @Override
    public Binding createBinding(String name, DataType type, Expression value)
        throws RewriteException {
        return symbols.createBinding(name, type, value);
    }

    /** Get the handler for the given name. */
    @Override
    public Handler findHandler(String name) throws UnknownNodeException {
        return symbols.findHandler(name);
    }

    /** Get the collection of values in this context. */
    @Override
    public Collection getValues() {
        return symbols.getValues();
    }

    /** Get the data type for the given name. */
    @Override
    public DataType lookupType(String name)
        throws UnknownTypeException {
        return symbols.lookupType(name);
    }

    /** Get the parent context (host). */
    @Override
    public Context getParent() {
        // The chain of parent contexts runs from this flow to its host and stops there.
        return getHost();
    }

    /** Get the configuration element list. */
    @Override
    public ElementList getElements() {
        return config;
    }

    /** Find a binding element by name. */
    @Override
    public Binding findBinding(String name) throws NodeNotFoundException {
        return symbols.findBinding(name);
    }

    /** Get the collection of bindings. */
    @Override
    public Collection getBindings() {
        return symbols.getBindings();
    }

    /**
     * Checks if the specified value exists in the current context.
     *
     * @param name the name of the value to check
     * @return true if the value exists, false otherwise
     */
    @Override
    public boolean hasDefinition(String name) {
        return symbols.hasDefinition(name);
    }

    /**
     * Checks if the specified type exists in the current context.
     *
     * @param name the name of the type to check
     * @return true if the type exists, false otherwise
     */
    @Override
    public boolean hasType(String name) {
        return symbols.hasType(name);
    }

    /**
     * Checks if the specified binding exists in the current context.
     *
     * @param name the name of the binding to check
     * @return true if the binding exists, false otherwise
     */
    @Override
    public boolean hasProperty(String name) {
        return symbols.hasProperty(name);
    }

    /** Perform a port substitution operation. */
    @Override
    public void bind(Symbol outputRef, Expression expr) {
        // substitute references to the output symbol with the given expression
        transform(new PortSubstitution(this, outputRef, expr));
    }

    /** Apply the visitor to all items. */
    private void transform(ValueVisitor subst) {
        transform(new Transformer(), subst);
    }

    /** Apply a transformation to all items in this context, replacing expressions. */
    protected void transform(Transformer transformer, ValueVisitor subst) {
        // Every member of a flow is taken to be an ItemRef. A member of any other type fails this
        // loop with ClassCastException.
        for (ItemRef item : (List<ItemRef>) getSymbols()) {
            Expression expr = item.getExpression();
            // Items without an expression, such as those made by createItem(name, type), are
            // skipped.
            if (expr != null) {
                item.setExpression(transformer.transform(expr, subst));
            }
        }
        // The configuration list may be null after setElements(null).
        if (config != null) {
            transformer.transform(config, subst);
        }
    }

    /** Rewrite references from the named child to the given element. */
    @Override
    public void replaceChild(String name, FlowElement item)
        throws ExecutionException {
        // The old child is found by argument name and all references to it are rewritten to the
        // new element. No argument slot is reassigned here.
        FlowElement oldNode = findChild(name);
        transform(new ReferenceRewriter(oldNode, item, true));
    }

    /** Set the configuration element list. */
    @Override
    public void setElements(ElementList config) {
        // The list is stored as given, with no copy and no null check.
        this.config = config;
    }

    /** Symbols defined on this flow are created as items. */
    @Override
    public Symbol declare(String name, DataType type) {
        // A declared symbol on a flow is an item with no initialization expression.
        return createItem(name, type);
    }

    /**
     * Retrieves an item by its name.
     *
     * @param name the name of the item to retrieve
     * @return the requested item
     */
    @Override
    public ItemRef getItem(String name) {
        // The cast passes a null lookup result through, so an unknown name gives null.
        return (ItemRef) super.lookup(name);
    }

    /** Retrieve an item by its position. */
    @Override
    public ItemRef getItem(int pos) {
        return (ItemRef) super.getSymbol(pos);
    }
}
