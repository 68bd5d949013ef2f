package app.workflow;

import types.DataType;
import expr.Expression;
import java.util.Collection;
import java.util.List;

/**
 * Host of a flow. It creates each kind of node, holds documents, sessions, call frames and the
 * root source node, and is the outermost Context, since BaseFlow.getParent returns it. The
 * defaults below are aliases, each delegating with its arguments unchanged, so they fail exactly
 * when their target fails.
 */
public interface FlowHost extends NamedNode, Context, Visitable {

    /**
     * Attaches a document to this flow host.
     *
     * @param document the session representing the document to attach
     * @throws IndexException   if the document cannot be attached
     * @throws ConfigException2 if there is a configuration error
     */
    void attachDocument(session2.Session document)
        throws IndexException, ConfigException2;

    /**
     * Creates and returns an input node with the specified identifiers.
     *
     * @param id          The unique identifier for the input node.
     * @param kind        The type or category of the input node.
     * @param elem        The flow element associated with the input node.
     * @return The created ProcessorNode representing the input node.
     * @throws FailureException If the creation of the input node fails.
     */
    ProcessorNode createInputNode(String id, String kind, FlowElement elem)
        throws FailureException;

    /**
     * Creates and returns an output node with the specified identifiers.
     *
     * @param id The unique identifier for the output node.
     * @param kind The type or category of the output node.
     * @param elem The flow element associated with the output node.
     * @return The created ExtendedNode representing the output node.
     * @throws FailureException If the creation of the output node fails.
     */
    ExtendedNode createOutputNode(String id, String kind, FlowElement elem)
        throws FailureException;

    /**
     * Finds a source node associated with the given identifier.
     *
     * @param id The unique identifier for the source node.
     * @return The source node matching the given identifier.
     * @throws FailureException If the source node cannot be found.
     */
    SourceNode createSource(String id)
        throws FailureException;

    /**
     * Retrieves the root scope node of the predicate hierarchy.
     *
     * @return The root scope PredicateNode instance.
     */
    PredicateNode createFilter();

    /**
     * Finds a variable reference node based on the provided type and identifier.
     *
     * @param type The type of the variable to be searched.
     * @param id   The unique identifier for the variable.
     * @return The TerminalNode representing the matched variable reference.
     * @throws FailureException If the variable cannot be found or an error occurs during the search.
     */
    TerminalNode createTerminal(String type, String id)
        throws FailureException;

    /**
     * Associates a variable name with a given flow element, creating an array node.
     *
     * @param name The name of the variable to bind.
     * @param elem The flow element to bind the variable to.
     * @return An ArrayNode that includes the bound variable.
     * @throws FailureException If the variable binding fails.
     */
    ArrayNode bindVariable(String name, FlowElement elem)
        throws FailureException;

    /**
     * Registers a child holder for a given processor node.
     *
     * @param child the processor node to register as a listener
     * @return the ChildHolder representing the registered listener
     */
    ChildHolder registerListener(ProcessorNode child);

    /**
     * Creates a new branch node.
     *
     * @param grammarRef The grammar reference for the new node.
     * @param nodeId The unique identifier for the new node.
     * @param owner The flow element that owns the new node.
     *
     * @return The newly created Connection object representing the branch node.
     *
     * @throws FailureException If the branch node cannot be created due to an error.
     */
    Connection createBranchNode(String grammarRef, String nodeId, FlowElement owner)
        throws FailureException;

    /**
     * Creates a new loop node with the specified grammar reference, node ID, and owner.
     *
     * @param grammarRef The grammar reference used to define the loop structure.
     * @param nodeId The unique identifier for the loop node.
     * @param owner The flow element that owns this loop node.
     * @return A BodyNode instance representing the newly created loop node.
     * @throws FailureException If the loop node creation fails.
     */
    BodyNode createLoopNode(String grammarRef, String nodeId, FlowElement owner)
        throws FailureException;

    /**
     * Returns the default section node associated with this object.
     *
     * @return the default {@code SectionNode} instance.
     */
    SectionNode getDefaultScope();

    /**
     * Retrieves the flow item node associated with the given grammar reference and node ID.
     *
     * @param grammarRef The grammar reference identifier.
     * @param nodeId     The node identifier.
     * @return A {@code FlowItemNode} instance corresponding to the specified reference and ID.
     * @throws FailureException If the operation fails.
     */
    FlowItemNode findProperty(String grammarRef, String nodeId)
        throws FailureException;

    /**
     * Returns the value source for the given node ID.
     *
     * @param nodeId the node identifier
     * @return the matching value source
     * @throws FailureException if the operation fails
     */
    ValueSource getNodeType(String nodeId)
        throws FailureException;

    /**
     * Creates a new call frame.
     *
     * @param stamp The stamp identifier.
     * @param itemId The item identifier.
     * @param callFrameTraceId The call frame trace identifier.
     * @param nodeId The node identifier.
     * @param callFrameDepth The depth of the call frame.
     *
     * @return A new {@link CallFrame}.
     *
     * @throws StateException If a state error occurs.
     * @throws DuplicateEntryException If a duplicate entry is detected.
     */
    CallFrame createCallFrame(String stamp, Long itemId, String callFrameTraceId,
                              String nodeId, int callFrameDepth)
        throws StateException, DuplicateEntryException;

    /**
     * Creates a task node with the given identifier, task name, and element reference.
     *
     * @param id   the unique identifier of the task node
     * @param task the name of the task represented by the node
     * @param elem the flow element reference associated with the task
     * @return the created TaskNode instance
     * @throws FailureException if the task node creation fails
     */
    TaskNode createTaskNode(String id, String task, FlowElement elem)
        throws FailureException;

    /**
     * Creates a wait node.
     *
     * @param id The identifier for the wait node.
     * @param state The starting state of the wait node.
     * @param srcNodeId The flow element associated with the wait node.
     * @return The created DelayNode.
     * @throws FailureException If the wait node creation fails.
     */
    DelayNode createWaitNode(String id, String state, FlowElement srcNodeId)
        throws FailureException;

    /**
     * Creates an end node within the specified parent flow element.
     *
     * @param id        The title of the flow.
     * @param state     The initial state of the flow.
     * @param container The parent flow element that will contain this end node.
     * @return An {@link EndNode} representing the created end node.
     * @throws FailureException If the end node creation fails.
     */
    EndNode createFlowNode(String id, String state, FlowElement container)
        throws FailureException;

    /**
     * Retrieves the document link node associated with the provided session node.
     *
     * @param node The session node containing the document reference.
     * @return The module node that links to the provided document.
     */
    Module getDocumentLink(session2.Session node);

    /**
     * Creates a new repeat node with the specified id, depth, and parent element.
     *
     * @param id The unique identifier for the new repeat node
     * @param depth The depth of the repeat group within the parent element
     * @param parent The parent element of the repeat node
     * @return The KeyNode instance representing the created repeat node
     * @throws FailureException If the repeat node cannot be created
     */
    KeyNode createRepeatNode(String id, String depth, FlowElement parent)
        throws FailureException;

    /**
     * Creates a new switch node.
     *
     * @param id The unique identifier for the node.
     * @param ownerId The owner node ID to associate with the node.
     * @param symbolId The flow element associated with the node.
     * @return The newly created node.
     * @throws FailureException If the node creation fails.
     */
    Node2 createSwitchNode(String id, String ownerId, FlowElement symbolId)
        throws FailureException;

    /**
     * Returns the scalar variable of the section with the given name.
     *
     * @param name the name of the section
     * @return the scalar variable associated with the specified section
     * @throws FailureException if the section cannot be found
     */
    ScalarVariable findSection(String name)
        throws FailureException;

    /**
     * Loads and returns the document referenced by the specified module.
     *
     * @param module  the module to load
     * @return the loaded document session
     * @throws ValidationException if the document cannot be loaded
     */
    session2.Session loadDocument(String module)
        throws ValidationException;

    /**
     * Retrieves all loaded nodes.
     *
     * @return A collection containing all nodes currently available.
     */
    Collection<SectionHolder> getSections();

    /**
     * Returns the children of the given element.
     *
     * @param namePtr the element whose children are returned
     * @param b whether nested children are included
     * @return a list of children of the given element
     */
    List listChildren(FlowElement namePtr, boolean b);

    /**
     * Collects the children of the given element that are of the given type.
     *
     * @param sourceNode the element whose children are collected
     * @param type the type of the children to collect
     * @param recursive whether nested children are included
     * @return a {@code List} of the matching children
     */
    List collectNodes(FlowElement sourceNode, Class type, boolean recursive);

    /**
     * Retrieves the source root node.
     *
     * @return the source root node object
     */
    SourceNode getRootNode();

    /**
     * Finds and returns the {@link CallFrame} associated with the given identifier.
     *
     * @param stampId The stamp identifier associated with the desired {@link CallFrame}.
     * @return The matching {@link CallFrame} instance.
     * @throws ConfigException If an error occurs during the lookup process.
     */
    CallFrame getInstrument(String stampId)
        throws ConfigException;

    /**
     * Retrieves all associated call frames.
     *
     * @return A collection containing all the call frames.
     */
    Collection getCallFrames();

    /**
     * Returns the label associated with the specified source document URI.
     *
     * @param uri The source document URI for which to retrieve the label.
     * @return A string representing the label of the source document.
     */
    String uniqueName(String uri);

    /**
     * Retrieves the variables of this host.
     *
     * @return a collection of variables
     */
    List<session2.Session> getSessions();

    /**
     * Finds an element by its node ID.
     *
     * @param id the unique identifier of the element to find
     * @return the found element
     * @throws ErrorDetailException if an error occurs during the search
     */
    FlowElement findElement(String id)
        throws ErrorDetailException;

    /**
     * Retrieves all elements.
     *
     * @return a collection of {@code FlowElement} objects.
     */
    Collection<FlowElement> getElements();

    /**
     * Retrieves all elements of the given type.
     *
     * @param elementType the type of the elements to find
     * @return a {@code List} of the matching elements
     */
    <T> List<T> findNodes(Class<T> elementType);

    /**
     * Resolves a name based on the given name and element type.
     *
     * @param name The name to resolve.
     * @param elementType The element type to consider for resolution.
     * @return The resolved name.
     */
    String joinNames(String name, String elementType);

    /**
     * Checks whether a particular type is supported.
     *
     * @param type The type to check support for.
     * @return true if the type is supported; false otherwise.
     */
    boolean hasModelId(int type);

    /**
     * Retrieves a call frame by its frame reference name.
     *
     * @param frameOrStackRef The name of the frame or a reference to the stack frame that contains it.
     * @return The {@link CallFrame} associated with the given frame name.
     * @throws ParseException2 If the frame reference cannot be parsed.
     */
    CallFrame removeInstrument(String frameOrStackRef)
        throws ParseException2;

    /**
     * Replaces an existing document with a new one.
     *
     * @param oldModule The document to be replaced.
     * @param newModule The new document that will replace the old one.
     */
    void replaceModel(session2.Session oldModule, session2.Session newModule);

    /**
     * Replaces an existing element with a new one.
     *
     * @param oldElement The element to be replaced.
     * @param newElement The element to introduce as the replacement.
     */
    void replaceNode(FlowElement oldElement, FlowElement newElement);

    /**
     * Sets the root node of the source tree.
     *
     * @param root the {@link SourceNode} representing the new root of the source tree
     */
    void setRootNode(SourceNode root);

    /** Creates a binding, as {@link #createBinding(String, DataType, Expression)}. */
    default Binding declare(String name, DataType type, Expression value)
        throws RewriteException
    {
        // Creates a binding in this host's context. This is not FlowElement.declare, which takes
        // no expression.
        return createBinding(name, type, value);
    }

    /** Creates a processor node, as {@link #createInputNode}. */
    default ProcessorNode createProcessor(String id, String kind, FlowElement elem)
        throws FailureException
    {
        // A processor node is created as an input node. id, kind and elem go through in the same
        // order.
        return createInputNode(id, kind, elem);
    }

    /** Creates an end node, as {@link #createFlowNode}. */
    default EndNode createEnd(String id, String state, FlowElement container)
        throws FailureException
    {
        // An end node is made by createFlowNode. The state argument is passed on as given.
        return createFlowNode(id, state, container);
    }

    /** Creates an array node, as {@link #bindVariable}. */
    default ArrayNode createCombined(String name, FlowElement elem)
        throws FailureException
    {
        // The combined array node is the one bindVariable creates for the name and element.
        return bindVariable(name, elem);
    }

    /** Returns a unique name, as {@link #uniqueName(String)}. */
    default String qualifyName(String name)
    {
        // The argument is handed to uniqueName, which takes it as a source document URI and
        // returns its label.
        return uniqueName(name);
    }

    /** Returns the root node, as {@link #getRootNode()}. */
    default SourceNode getGlobalNode()
    {
        // Same root node that getRootNode returns and setRootNode replaces.
        return getRootNode();
    }

    /** Returns the sessions (adapters), as {@link #getSessions()}. */
    default List<session2.Session> getAdapters()
    {
        // Adapters are the host's sessions; the list is the one getSessions returns.
        return getSessions();
    }

    /** Replaces an element, as {@link #replaceNode(FlowElement, FlowElement)}. */
    default void replace(FlowElement oldElement, FlowElement newElement)
    {
        // replace and attachChildNode both call replaceNode with the old element first and the new
        // one second.
        replaceNode(oldElement, newElement);
    }

    /** Puts the new element in place of the old one, as {@link #replaceNode(FlowElement, FlowElement)}. */
    default void attachChildNode(FlowElement oldElement, FlowElement newElement)
    {
        // Argument order matters: the first element is the one taken out.
        replaceNode(oldElement, newElement);
    }

    /** Removes the call frame of the given name, as {@link #removeInstrument(String)}. */
    default void rename(String frameName)
        throws ParseException2
    {
        // Removes the call frame named by the argument. The removed frame is not returned, and a
        // ParseException2 from removeInstrument reaches the caller.
        removeInstrument(frameName);
    }

    /** Registers a child holder, as {@link #registerListener(ProcessorNode)}. */
    default ChildHolder elementsOf(ProcessorNode child)
    {
        // The returned holder is whatever registerListener creates for the processor node.
        return registerListener(child);
    }

    /** Retrieves all elements of the given type, as {@link #findNodes(Class)}. */
    default <T> List<T> findAll(Class<T> elementType)
    {
        // Generic alias; the element type is passed through to findNodes.
        return findNodes(elementType);
    }
}
