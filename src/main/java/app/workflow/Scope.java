/*
 * Owns one flow scope. It holds a list of Session models, an ordered list of named nodes, and a
 * lazily created list of auxiliary items. A SymbolRegistry answers binding, handler and type
 * queries, and an optional instrumentation table maps keys to call frames. The name-taking node
 * factories first check through findNode2 that the name is free, then build a node hosted by this
 * scope and add it to nodes. Replacing a model or a node rewrites references across the node list.
 * accept walks copies of nodes and then of auxiliaries. Equality and hashing depend only on the
 * scope name.
 */
package app.workflow;

import expr.DuplicateNameException;
import expr.EnumConstant;
import expr.Expression;
import expr.Value;
import memory.TemplateSource;
import session2.Session;
import types.DataType;
import types.EnumType;
import xmlwriter.XmlSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A scope of a flow: holds its models, its nodes, its auxiliary items,
 * its symbols and its instrumentation entries.
 */
public class Scope extends ActivityBase implements FlowHost {

    /**
     * Puts "$" before each key and concatenates them, so ("output", "cfg") gives "$output$cfg".
     * keys[0] is read unconditionally, so at least one key must be passed or an
     * ArrayIndexOutOfBoundsException follows. The seven characters per key only size the builder's
     * initial capacity.
     */
    public static String joinKeys(Object... keys) {
        StringBuilder tmp = new StringBuilder(keys.length * 7);
        tmp.append("$");
        tmp.append(keys[0]);

        for (int i = 1; i < keys.length; i++) {
            tmp.append("$");
            tmp.append(keys[i]);
        }
        return tmp.toString();
    }

    /**
     * Holds the sessions added by attachDocument, in the order they were added. Names are unique,
     * and numeric ids, where present, are unique as well.
     */
    private final List models;
    /**
     * Symbol table. Most symbol queries and definitions below are forwarded to it unchanged.
     */
    private final SymbolRegistry delegate;
    private final String name;

    // uniqueness related
    private int uniqueCounter;
    /**
     * Supplies the int type that serves as the base of the instrumentation enum.
     */
    private final TemplateSource context;

    // auxiliary nodes
    private List auxiliaries;
    /**
     * Named nodes in order. findNode2 searches this list by name, and accept visits it before the
     * auxiliaries.
     */
    private final List nodes;

    // instrumentation code
    private EnumType instrumenter;
    /**
     * Null until the first createCallFrame. After that, a LinkedHashMap from instrument key to
     * CallFrame, so values come back in insertion order.
     */
    private Map instruments; // instrumentation code
    /**
     * Set only through setRootNode, so getRootNode returns null until that call.
     */
    private SourceNode owner;


    /**
     * Auxiliaries and instruments stay null here and are created on first use. The registry
     * receives this scope as its owner.
     */
    public Scope(String id, TemplateSource owner) {
        models = new ArrayList();
        nodes = new ArrayList();
        uniqueCounter = 0;
        instrumenter = null;
        this.name = id;
        this.context = owner;
        this.delegate = new SymbolRegistry(this);
    }

    @Override
    public void attachDocument(Session config) throws IndexException, ConfigException2 {
        // The name check runs before the id check, so a config that clashes on both reports
        // ConfigException2.
        checkUniqueModel(config);
        if (config.hasId()) {
            int modelId = config.getId();
            if (hasModelId(modelId)) {
                throw new IndexException(modelId);
            }
        }
        // Reached only when neither the name nor a present id clashes with an existing model.
        models.add(config);
    }



    private void checkUniqueModel(Session config) throws ConfigException2 {
        Session oldCfg = findModel(config.name());
        if (oldCfg != null) {
            throw new ConfigException2(config.name());
        }
    }

    @Override
    public ProcessorNode createInputNode(String name, String alias, FlowElement previous) throws FailureException {
        checkNameFree(name);
        AggregateNode nested = new AggregateNode(this, name, alias);
        nodes.add(nested);
        return nested;
    }

    /**
     * Every name-taking factory calls this before creating anything, so a clash leaves nodes
     * unchanged.
     */
    private void checkNameFree(String name) throws FailureException {
        FlowElement tmp = findNode2(name);
        if (tmp != null) {
            throw new FailureException(name);
        }
    }

    @Override
    public ExtendedNode createOutputNode(String name, String alias, FlowElement previous) throws FailureException {
        checkNameFree(name);
        BookNode node = new BookNode(this, name, alias);
        nodes.add(node);
        return node;
    }

    @Override
    public SourceNode createSource(String name) throws FailureException {
        checkNameFree(name);
        CallbackNode passThroughNode = new CallbackNode(this, name);
        nodes.add(passThroughNode);
        return passThroughNode;
    }

    /**
     * Called at most once per scope, inside createCallFrame's null check on instrumenter.
     */
    private EnumType createInstrumentation() {
        return new EnumType(context.intType());
    }

    @Override
    public PredicateNode createFilter() {
        // Filters go into the auxiliary list rather than nodes. Name lookups, findNodes and
        // collectNodes therefore never see them, and no name check applies.
        ListNode node = new ListNode(this);
        addAuxiliaryItem(node);
        return node;
    }

    @Override
    public boolean equals(Object b) {
        // Any FlowHost with an equal name counts as equal, not only Scope instances. hashCode uses
        // the same name so the two stay consistent.
        if (!(b instanceof FlowHost)) {
            return false;
        }
        FlowHost that = (FlowHost) b;

        return this.name.equals(that.name());
    }

    @Override
    public Session loadDocument(String name) throws ValidationException {
        // Unlike findModel, a missing name throws ValidationException instead of returning null.
        Session m = findModel(name);
        if (m == null) {
            throw new ValidationException(name);
        }
        return m;
    }

    private Session findModel(String name) {
        return (Session) NodeLookup.find(models, name);
    }

    /**
     * Returns the live list, so callers see later attachments and replacements.
     */
    public List getModels() {
        return models;
    }


    @Override
    public Handler findHandler(String name) throws UnknownNodeException {
        return delegate.findHandler(name);
    }

    @Override
    public Collection getValues() {
        return delegate.getValues();
    }

    @Override
    public DataType lookupType(String id) throws UnknownTypeException {
        return delegate.lookupType(id);
    }


    @Override
    public List listChildren(FlowElement e, boolean all) {
        // Shorthand for collectNodes with ArgumentedNode as the wanted type.
        return collectNodes(e, ArgumentedNode.class, all);
    }


    @Override
    public List collectNodes(FlowElement e, Class t, boolean all) {
        // Returns an immutable empty list when there are no nodes, and otherwise a new mutable
        // list.
        if (nodes.isEmpty()) return Collections.emptyList();
        List ret = new ArrayList(5);

        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            FlowElement src = (FlowElement) it.next();
            // skip the argument itself
            if (src == e) continue;

            // we got a match
            if (t.isAssignableFrom(src.getClass())) {
                // When all is set, a matching container is not tested through its own arguments.
                // Instead, collectReferrers adds what the container's collectNodesOfType returns
                // for t.
                if (all && src instanceof ArrayNode) {
                    collectReferrers(e, (ArrayNode) src, t, ret);
                } else {
                    // t must name a subtype of ArgumentedNode for this cast to succeed. A node
                    // matches when any of its arguments is e by identity, and the break keeps it
                    // from being added twice when e appears in several arguments.
                    ArgumentedNode tmp = (ArgumentedNode) t.cast(src);
                    FlowElement[] args = tmp.getArgumentNodes();
                    for (int i = 0; i < args.length; i++) {
                        if (e == args[i]) {
                            ret.add(tmp);
                            break;
                        }
                    }
                }
            } else // containers may hold referrers among their children
                if (all && src instanceof ArrayNode) {
                    collectReferrers(e, (ArrayNode) src, t, ret);
                }
        }
        return ret;
    }

    @Override
    public SourceNode getRootNode() {
        return owner;
    }


    @Override
    public CallFrame getInstrument(String name) throws ConfigException {
        // Both a scope with no instruments yet and an unknown key throw ConfigException carrying
        // the key.
        if (instruments == null) {
            throw new ConfigException(name);
        }
        CallFrame tmp = (CallFrame) instruments.get(name);
        if (tmp == null) {
            throw new ConfigException(name);
        }
        return tmp;
    }

    @Override
    public Collection getCallFrames() {
        // Once the map exists, this returns its live values view.
        return instruments == null ? Collections.emptyList() : instruments.values();
    }


    @Override
    public String name() {
        return name;
    }

    @Override
    public String uniqueName(String basicName) {
        // Each call uses up one counter value, whether or not the result is kept. With the counter
        // at 4, "tmp" becomes "$tmp$4" through joinKeys, "$x" becomes "$x$4", and the counter
        // moves to 5.
        String ret;
        if (basicName.startsWith("$")) {
            // already prefixed: append the counter
            ret = basicName + "$" + uniqueCounter++;
        } else {
            // otherwise join it with the counter
            ret = joinKeys(basicName, uniqueCounter++);
        }
        return ret;
    }

    @Override
    public Context getParent() {
        // A scope has no enclosing context.
        return null;
    }

    /**
     * Returns an immutable empty list until the first auxiliary item is added, and the live list
     * after that.
     */
    public List getAuxiliaryItems() {
        List ret = auxiliaries;
        if (ret == null) {
            ret = Collections.emptyList();
        }
        return ret;
    }

    /**
     * Throwing counterpart of findNode2.
     */
    @Override
    public FlowElement findElement(String name2) throws ErrorDetailException {
        FlowElement res = findNode2(name2);
        if (res != null) {
            return res;
        } else {
            throw new ErrorDetailException(name2);
        }
    }

    private FlowElement findNode2(String name2) {
        FlowElement n = (FlowElement) NodeLookup.find(nodes, name2);
        return n;
    }

    @Override
    public Collection getElements() {
        return nodes;
    }

    /**
     * The list is created lazily, so auxiliaries stays null in scopes that never add an item.
     */
    private void addAuxiliaryItem(SectionHolder node) {
        if (auxiliaries == null) {
            auxiliaries = new ArrayList();
        }
        auxiliaries.add(node);
    }

    @Override
    public List findNodes(Class t) {
        // Sized to the node count as an upper bound. Node order is kept, and a fresh list is
        // returned.
        List nds = new ArrayList(this.nodes.size());
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            FlowElement src = (FlowElement) it.next();
            if (t.isAssignableFrom(src.getClass())) {
                nds.add(t.cast(src));
            }
        }
        return nds;
    }


    /**
     * Unlike joinKeys, no leading "$" is added: ("c", "s") gives "c$s".
     */
    @Override
    public String joinNames(String conditionKey, String symbolKey) {
        return conditionKey + "$" + symbolKey;
    }


    @Override
    public Binding findBinding(String name) throws NodeNotFoundException {
        return delegate.findBinding(name);
    }

    @Override
    public Collection getBindings() {
        return delegate.getBindings();
    }

    @Override
    public boolean hasProperty(String val) {
        return delegate.hasProperty(val);
    }

    @Override
    public boolean hasType(String name) {
        return delegate.hasType(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }


    @Override
    public boolean hasDefinition(String name) {
        return delegate.hasDefinition(name);
    }


    @Override
    public boolean hasModelId(int modelId) {
        // Linear scan in which models without an id never match.
        Iterator it = models.iterator();
        while (it.hasNext()) {
            Session conf = (Session) it.next();
            if (conf.hasId()) {
                if (modelId == conf.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the name from the symbol registry only. The nodes list is left as it is.
     */
    public void dropVariable(String name) {
        delegate.removeNode(name);
    }

    @Override
    public CallFrame removeInstrument(String key) throws ParseException2 {
        // A missing map and an unknown key both throw ParseException2 carrying the key.
        if (instruments == null) {
            throw new ParseException2(key);
        }
        CallFrame ret = (CallFrame) instruments.remove(key);
        if (ret == null) {
            throw new ParseException2(key);
        }
        // Undoes createCallFrame in steps: the map entry is removed above, then the enum constant
        // here, then the registry entry named after the frame.
        if (instrumenter != null) {
            try {
                instrumenter.removeConstant(key);
            } catch (ConfigException e) {
                assert false : e;
            }
        }
        dropVariable(ret.name());
        return ret;
    }


    @Override
    public ChildHolder registerListener(ProcessorNode attached) {
        // The listener node is added without any name check.
        DeleteGroupNode r = new DeleteGroupNode(this, attached);
        nodes.add(r);
        return r;
    }


    public void renameNode(FlowElement n, String key, String title) throws FailureException {
        // Keeping n's own name is allowed. A different node that already holds key causes a throw
        // before anything changes.
        FlowElement other = findNode2(key);
        if (other != null && other != n) {
            throw new FailureException(key);
        }
        if (!n.name().equals(key)) {
            n.rename(key);
        }
        // The description is set in every case, even when the name stays the same.
        n.setDescription(title);
    }


    @Override
    public void replaceModel(Session originalModel, Session nextModel) {
        // and within nodes that refer it
        Iterator it = nodes.iterator();
        // Nodes are matched by identity, and the ValueSource case is checked before Module, so a
        // node that is both is handled only as a ValueSource.
        while (it.hasNext()) {
            FlowElement n = (FlowElement) it.next();

            if (n instanceof ValueSource) {
                ValueSource src = (ValueSource) n;
                if (src.getSourceRef() == originalModel) {
                    src.setSourceRef(nextModel);
                }
            } else if (n instanceof Module) {
                // replace nodes
                Module nd = (Module) n;
                if (nd.getSession() == originalModel) {
                    nd.setSession(nextModel);
                }
            }
        }
        // replace the original model in the list
        for (int i = 0; i < models.size(); i++) {
            // Every slot holding the original is swapped in place, so the model keeps its
            // position.
            Session m = (Session) models.get(i);
            if (m == originalModel) {
                models.set(i, nextModel);
            }
        }
    }

    @Override
    public void replaceNode(FlowElement originalNode, FlowElement replacement) {
        assert originalNode.getHost() == this;
        assert replacement.getHost() == this;

        // The replacement must already be in nodes, and it ends up in the lower of the two slots
        // while the other slot is removed. For example, original at 1 and replacement at 4 leave
        // the replacement at 1, with the entry at 4 gone.
        int index1 = nodes.indexOf(originalNode);
        int index2 = nodes.indexOf(replacement);
        if (index1 < index2) {
            nodes.set(index1, replacement);
            nodes.remove(index2);
        } else {
            nodes.set(index2, replacement);
            nodes.remove(index1);
        }

        try {
            // This runs after the original has left the list, so its name is free for the
            // replacement. The original's element name becomes the replacement's description.
            renameNode(replacement, originalNode.name(), originalNode.getElementName());
        } catch (FailureException e) {
            assert false;
        }


        // go through all nodes, looking for arguments
        // that refer to the original node
        new ReferenceReplacer().visitAll(this.nodes, new ReplacementPair(originalNode, replacement));


        // if the original node was bound to a model, unbind it
        if (originalNode instanceof ValueSource) {
            // Releases the original's model link: a ValueSource is removed as a message sink, and
            // a Module as an event sink.
            ValueSource src = (ValueSource) originalNode;
            Session mdl = src.getSourceRef();
            if (mdl != null) {
                mdl.removeMessageSink(src);
            }
        } else if (originalNode instanceof Module) {
            Module src = (Module) originalNode;
            Session mdl = src.getSession();
            if (mdl != null) {
                mdl.removeEventSink(src);
            }
        }
    }

    private void collectReferrers(FlowElement e, ArrayNode src, Class t, List ret) {
        // does this "for/if/while/etc" statement refer directly to the argument?
        FlowElement argumentNodes[] = ((ArrayNode) src).getArgumentNodes();
        for (int i = 0; i < argumentNodes.length; i++) {
            // Unlike the identity test in collectNodes, this match uses equals. On the first hit,
            // the whole collectNodesOfType result for t is added and the scan stops.
            if (argumentNodes[i].equals(e)) {
                List refs = src.collectNodesOfType(t, true);
                ret.addAll(refs);
                break;
            }
        }
    }

    @Override
    public void setRootNode(SourceNode sourceNode) {
        owner = sourceNode;
    }

    @Override
    public String toString() {
        return XmlSerializer.serialize(this);
    }


    @Override
    public void accept(FlowVisitor v, Object arg) {
        // Children are visited only when enter returns true, but leave runs either way.
        if (v.enter(this, arg)) {
            // prevent concurrent modification errors
            Iterator it = new ArrayList(nodes).iterator();
            // Nodes are visited before auxiliaries. Because the walk runs over copies, nodes a
            // visitor adds or removes are not reflected in this pass.
            while (it.hasNext()) {
                FlowElement nd = (FlowElement) it.next();
                v.visit(nd, arg);
            }
            if (auxiliaries != null) {
                it = new ArrayList(auxiliaries).iterator();
                while (it.hasNext()) {
                    SectionHolder nd = (SectionHolder) it.next();
                    v.visit(nd, arg);
                }
            }
        }
        v.leave(this, arg);
    }

    /**
     * getSections and getSessions are aliases of getAuxiliaryItems and getModels.
     */
    @Override
    public Collection getSections() {
        return getAuxiliaryItems();
    }

    @Override
    public List getSessions() {
        return getModels();
    }


    @Override
    public Binding createBinding(String name, DataType type, Expression initialValue) throws RewriteException {
        // Bindings, handlers and types are defined in the registry, which also raises the checked
        // exceptions.
        return delegate.createBinding(name, type, initialValue);
    }

    @Override
    public Handler defineValue(String name, Value value) throws StateException {
        return delegate.defineValue(name, value);
    }

    @Override
    public void declareType(String name, DataType t) throws TypeMismatchException {
        delegate.declareType(name, t);
    }

    @Override
    public Connection createBranchNode(String name, String alias, FlowElement previous) throws FailureException {
        checkNameFree(name);
        EnrichNode node = new EnrichNode(this, name, alias);
        nodes.add(node);
        return node;
    }

    @Override
    public BodyNode createLoopNode(String name, String alias, FlowElement previous) throws FailureException {
        checkNameFree(name);
        FilterNode node = new FilterNode(this, name, alias);
        nodes.add(node);
        return node;
    }

    @Override
    public SectionNode getDefaultScope() {
        // Each call adds a new ListNodeBase to the auxiliaries, with no name check, and returns
        // it.
        ListNodeBase node = new ListNodeBase(this);
        if (auxiliaries == null) {
            auxiliaries = new ArrayList();
        }
        auxiliaries.add(node);
        return node;
    }

    @Override
    public FlowItemNode findProperty(String name, String alias) throws FailureException {
        // Each call creates a ForkNode under name and adds it to nodes; a taken name throws
        // FailureException.
        checkNameFree(name);
        ForkNode nestedNode = new ForkNode(this, name, alias);
        nodes.add(nestedNode);
        return nestedNode;
    }

    @Override
    public TerminalNode createTerminal(String name, String bindingAlias) throws FailureException {
        checkNameFree(name);
        CaseNode node = new CaseNode(this, name, bindingAlias);
        nodes.add(node);
        return node;
    }

    @Override
    public ValueSource getNodeType(String name) throws FailureException {
        // Each call creates an InputNode under name and appends it after the name check.
        checkNameFree(name);
        InputNode node = new InputNode(this, name);
        nodes.add(node);
        return node;
    }

    @Override
    public KeyNode createRepeatNode(String name, String alias, FlowElement previous) throws FailureException {
        checkNameFree(name);
        RepeatForeachNode filter = new RepeatForeachNode(this, name, alias);
        nodes.add(filter);
        return filter;
    }

    @Override
    public ArrayNode bindVariable(String name, FlowElement previous) throws FailureException {
        checkNameFree(name);
        CombineNode node = new CombineNode(this, name);
        nodes.add(node);
        return node;
    }

    @Override
    public JoinNode createTaskNode(String name, String alias, FlowElement previous) throws FailureException {
        checkNameFree(name);
        JoinNode node = new JoinNode(this, name, alias);
        nodes.add(node);
        return node;
    }

    @Override
    public Node2 createSwitchNode(String name, String alias, FlowElement previous) throws FailureException {
        checkNameFree(name);
        RepeatWhileNode l = new RepeatWhileNode(this, name, alias);
        nodes.add(l);
        return l;
    }

    @Override
    public DelayNode createWaitNode(String name, String alias, FlowElement previous) throws FailureException {
        checkNameFree(name);
        GroupFlowNode node = new GroupFlowNode(this, name, alias);
        nodes.add(node);
        return node;
    }

    @Override
    public EndNode createFlowNode(String name, String alias, FlowElement previous) throws FailureException {
        // Unlike the other factories, this one places the MapNode right before previous, or
        // appends it when previous is null.
        checkNameFree(name);
        MapNode mapNode = new MapNode(this, name, alias);
        insertBefore(mapNode, previous);
        return mapNode;
    }

    @Override
    public Module getDocumentLink(Session config) {
        // For a config named "cfg" with the counter at 2, joinKeys gives "$output$cfg". uniqueName
        // then sees the leading "$", returns "$output$cfg$2" and advances the counter.
        String outputName = uniqueName(joinKeys("output", config.name()));
        FlowElement previous = findNode2(outputName);
        // a node has already been created, so reuse it
        if (previous != null) {
            return (Module) previous;
        }
        // we need to create the node because
        // this is the first time accessing it
        else {
            // A new OutputNode is bound to config and appended without a name check.
            OutputNode nd = new OutputNode(this, outputName);
            nd.setSession(config);
            nodes.add(nd);
            return nd;
        }
    }

    @Override
    public CallFrame createCallFrame(String tlbId, Long funcId, String scopName, String procName, int reservedIndex) throws StateException, DuplicateEntryException {
        // The first call creates the instrument enum, declares it as type "$instrument" and
        // creates the map. Later calls reuse all three.
        if (instrumenter == null) {
            instrumenter = createInstrumentation();
            try {
                declareType("$instrument", instrumenter);
            } catch (TypeMismatchException e) {
                assert false; // cannot happen
            }
            instruments = new LinkedHashMap();
        }
        try {
            // Each key becomes an enum constant, so a repeated key raises DuplicateNameException,
            // reported as DuplicateEntryException. The frame is then stored under the key, and the
            // constant is defined as a value of the same name.
            EnumConstant z = instrumenter.addConstant(tlbId, null);
            CallFrame ret = new CallFrame(funcId, scopName, procName, reservedIndex, z);
            instruments.put(tlbId, ret);
            defineValue(tlbId, z);
            return ret;
        } catch (DuplicateNameException e) {
            throw new DuplicateEntryException(tlbId);
        }
    }

    private void insertBefore(MapNode mapNode, FlowElement previous) {
        if (previous != null) {
            int index = nodes.indexOf(previous);
            // The assertion requires previous to sit after the first slot. Adding at its index
            // shifts previous one place right, leaving mapNode directly before it.
            assert index > 0;
            nodes.add(index, mapNode);
        } else {
            nodes.add(mapNode);
        }
    }

    @Override
    public ScalarVariable findSection(String name) throws FailureException {
        // Creates a TimerNode with no alias and adds it to nodes after the name check.
        checkNameFree(name);
        TimerNode timer = new TimerNode(this, name);
        nodes.add(timer);
        return timer;
    }

}
