package app.workflow;

import expr.Symbol;
import types.DataType;

/**
 * Input node bound to a source document, holding loop variables.
 */
public class InputNode extends BaseNode implements
    ValueSource {
    /**
     * Session this input is registered with as a message sink, or null when detached.
     */
    private session2.Session sourceRef;
    private SourceType sourceType;
    private MessageFilter filter;

    /**
     * Constructs a new InputNode with the specified host and name.
     *
     * @param flowHost The FlowHost instance to associate with this node.
     * @param docTitle The name of this node.
     */
    public InputNode(FlowHost flowHost, String docTitle) {
        super(flowHost, docTitle, null);
    }

    /**
     * Adds a variable with the given name and data type.
     *
     * @param name the name of the variable to add
     * @param type the data type of the variable
     * @return a LoopValue representing the added variable
     */
    @Override
    public LoopValue addVariable(String name, DataType type) {
        // Each variable is a ValueNode2 owned by this node, starting at tag number 0 and not done.
        ValueNode2 x = new ValueNode2(this, name, type);
        // The variable becomes a member, so it shows in getSymbols and is found by findVariable.
        addMember(x);
        return x;
    }

    /**
     * Retrieves the source reference.
     *
     * @return the source reference
     */
    @Override
    public session2.Session getSourceRef() {
        return sourceRef;
    }

    /**
     * Retrieves the SourceType of this instance.
     *
     * @return the SourceType of this instance
     */
    @Override
    public SourceType getSourceType() {
        return sourceType;
    }

    /**
     * Returns the kind of this instance.
     *
     * @return the kind of this instance
     */
    @Override
    public NodeType getKind() {
        // Input nodes always report NodeType.INPUT.
        return NodeType.INPUT;
    }

    /**
     * Sets the source reference for this node, unregistering from the previous one and registering with the new one.
     *
     * @param sourceNode the new source reference to set
     */
    @Override
    public void setSourceRef(session2.Session sourceNode) {
        // Unregister from the old session first, so this node is never a sink of two sessions at
        // once.
        if (this.sourceRef != null) {
            this.sourceRef.removeMessageSink(this);
        }
        this.sourceRef = sourceNode;
        // A null session leaves the node detached. Setting the same session again removes and then
        // re-adds the sink.
        if (this.sourceRef != null) {
            this.sourceRef.addMessageSink(this);
        }
    }

    /**
     * Sets the source type.
     *
     * @param sourceType the new source type
     */
    @Override
    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void setNameSource(NameSource source) {
        // Only the source's name is used; the second part of the new SourceType is always null
        // here.
        setSourceType(new SourceType(source.getName(), null));
    }

    @Override
    public MessageFilter getFilter() {
        return filter;
    }

    @Override
    public void setFilter(MessageFilter filter) {
        this.filter = filter;
    }

    /**
     * Accepts a visitor and performs operations on the node and its children.
     *
     * @param visitor the visitor to perform operations
     * @param arg an optional argument to pass to the visitor
     */
    @Override
    public void accept(FlowVisitor visitor, Object arg) {
        // Members are visited only when enter returns true; leave is called in either case.
        if (visitor.enter(this, arg)) {
            visitor.visit(this.getSymbols(), arg);
        }
        visitor.leave(this, arg);
    }

    /** Symbols defined on this node are created as loop variables. */
    @Override
    public Symbol declare(String name, DataType type) {
        // A symbol declared on an input node is a loop variable, not an item.
        return addVariable(name, type);
    }

    /**
     * Finds a variable with the given name.
     *
     * @param name The name of the variable to find.
     * @return The LoopValue associated with the given name.
     */
    @Override
    public LoopValue findVariable(String name) {
        // A null lookup stays null through the cast. A member that is not a LoopValue throws
        // ClassCastException.
        return (LoopValue) super.lookup(name);
    }

    /**
     * Retrieves the variable at the given position.
     *
     * @param pos the position of the variable to retrieve
     * @return the LoopValue at the given position
     */
    @Override
    public LoopValue getVariable(int pos) {
        // The position is passed to getSymbol unchanged; its bounds are those of getSymbol.
        return (LoopValue) super.getSymbol(pos);
    }
}
