package app.flow;

import app.workflow.SortedItemSet;

import expr.Category;
import expr.Delegating;
import expr.IncompatibleTypesException;
import expr.TempVariable;
import expr.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Context holding the state shared by the flow analysis phases.
 */
class FlowContext {

    final ErrorTranslator resolver;
    final Compiler graph;
    InterferenceBuilder solver;
    final FlowGraph cfg;
    final alloc.NodeList2 nodes;
    final alloc.Simplifier tempFilter;
    final memory.TemplateSource env;

    final Set pending = new SortedItemSet();

    FlowContext(Compiler context, FlowGraph flow,
            alloc.NodeList2 values, memory.TemplateSource mapper) {
        this.cfg = flow;
        this.nodes = values;
        this.graph = context;
        this.env = mapper;
        // The resolver must be built before tempFilter, which is given it on the next line. Its
        // second argument is null.
        this.resolver = new ErrorTranslator(mapper, null);
        this.tempFilter = new alloc.Simplifier(env, resolver);
    }


    /**
     * Records the layout of the given node unless it is empty, or the
     * node is breakable and its operand is a temp variable.
     * @param node the node whose layout is recorded
     */
    void addIfLive(FlowNode node) {
        final app.parse.Span o = node.getSpan();
        // A null or unknown span records nothing.
        if (o != null && !o.isUnknown()) {
            if (node.isBreakable()) {
                // For a breakable node, the value at the node's depth is checked. A temp variable
                // there suppresses the record.
                final expr.Expression value = nodes.get(node.getDepth());
                if (value instanceof TempVariable) {
                    return;
                }
            }
            pending.add(o);
        }
    }

    /**
     * Creates a new node and inserts it into the graph at the root node
     * of the given region.
     * @param r the region at whose root the node should be inserted
     * @return the newly created node
     */
    FlowNode entryFor(Region r) {
        final FlowNode node = new StatementNode(graph.nextId());
        // The node is placed after the region's root before its live sets are set.
        cfg.insertAfter(node, r.root);
        if (r.root.liveIn != null) {
            // liveIn and liveOut refer to one set, so updating either changes both. If the root
            // has no liveIn, both keep whatever the constructor gave them.
            node.liveIn = node.liveOut = new bits.IntSet(r.root.liveIn);
        }
        return node;
    }

    /**
     * Creates a list of node instances corresponding to the given list
     * of regions.
     * @param regions the list of regions for which nodes are needed
     * @return the newly created node list
     */
    List collectLeaves(List regions) {
        // One new node per region, in the order the regions are given. Each call to entryFor also
        // inserts that node into the graph.
        final List list = new ArrayList(regions.size());
        for (final Iterator it = regions.iterator(); it.hasNext();) {
            final Region region = (Region) it.next();
            list.add(entryFor(region));
        }
        return list;
    }

    /**
     * Determines if two nodes are equivalent, as far as their alignment
     * and padding properties.
     * @param lval the first node to compare
     * @param rval the second node to compare
     * @return true if the nodes have equivalent alignment and padding
     */
    boolean isCompatible(int lval, int rval) {
        // The arguments are value indices into nodes, not flow node indices.
        expr.Expression o0 = nodes.get(lval);
        expr.Expression o1 = nodes.get(rval);
        return layout.LayoutAttrs.getAlignment(o0) == layout.LayoutAttrs.getAlignment(o1)
            && layout.LayoutAttrs.getPadding(o0) == layout.LayoutAttrs.getPadding(o1);
    }

    void runAnalysis() {
        new ImplicationGraphBuilder(this).run();
    }

    /**
     * Computes, for each value, the set of nodes whose bounds contain the
     * value or one of its aliases.
     * @return the dependency sets of the values
     */
    bits.NodeSet buildDependencies() {
        // Indexed by value, then by flow node: add(value, node) marks the node as bounding that
        // value.
        bits.NodeSet result = new bits.NodeSet(nodes.size(),
            cfg.size());
        for (Iterator it = cfg.nodes.iterator(); it.hasNext();) {
            final FlowNode node = (FlowNode) it.next();
            // Nodes with no slots contribute no dependencies.
            if (node.getSlots() > 0) {
                final int[] bounds = node.getBounds();
                for (int i=0; i < bounds.length; i++) {
                    result.add(bounds[i], node.index);
                    bits.IntSet aliases = node.aliasInfo.aliasSet(bounds[i], 3);
                    for (int idx=aliases.nextSetBit(0); idx >= 0;
                            idx=aliases.nextSetBit(idx + 1)) {
                        result.add(idx, node.index);
                    }
                }
            }
        }
        return result;
    }

    void refresh() {
        DominatorTree dom = new DominatorTree(this.cfg);
        dom.run();
    }

    void computeLiveness(boolean returnsData) {
        final int n = cfg.size();
        bits.IntSet[] useSets = new bits.IntSet[n];
        bits.IntSet[] defSets = new bits.IntSet[n];
        bits.IntSet[] inSets = new bits.IntSet[n];
        bits.IntSet[] midSets = new bits.IntSet[n];
        bits.IntSet[] outSets = new bits.IntSet[n];
        bits.IntSet liveOut = null;
        for (Iterator it = cfg.getNodes().iterator(); it.hasNext();) {
            final FlowNode node = (FlowNode) it.next();
            if (node.getSize() > 0) {
                final bits.IntSet x = new bits.IntSet(nodes.size());
                // Use sets are built only for nodes with operands. Other nodes keep a null use
                // set.
                node.fillLive(x);
                // add the aliases of direct operands
                if (!node.isCritical() && !isLocalDirect(node)) {
                    for (int i=0; i < node.getSize(); i++) {
                        if (node.getProperty(i) == app.compile.AddressMode.DIRECT) {
                            node.aliasInfo.collectAliases(node.getAttr(i),
                                x, 3);
                        }
                    }
                }
                useSets[node.index] = x;
            }
            if (node.getSlots() > 0) {
                // A node with slots is never an exit, so the exit branch below only ever sees
                // slotless nodes.
                assert !node.isExit();
                bits.IntSet o = new bits.IntSet(nodes.size());
                assert node.aliasInfo != null;
                final int[] bounds = node.getBounds();
                for (int i=0; i < bounds.length; i++) {
                    o.add(bounds[i]);
                    node.aliasInfo.collectAliases(bounds[i],
                        o, 3);
                }
                // The def set is the bounds plus every alias of each bound.
                defSets[node.index] = o;
            }
            else if (returnsData && node.isExit()) {
                // the set for exit nodes is computed once and shared
                if (liveOut == null) {
                    liveOut = new bits.IntSet(nodes.size());
                    // chk holds indices already found not constant, so they are skipped later.
                    // Constant indices are not recorded and may be tested again, which is harmless
                    // since adding twice changes nothing.
                    bits.IntSet chk = new bits.IntSet(nodes.size());
                    for (Iterator it2 = nodes.iterator(); it2.hasNext();) {
                        final alloc.Entry o = (alloc.Entry) it2.next();
                        expr.Expression m = o.getValue();
                        // Only OUTPUT and VARIABLE values can be live at exit. Every other
                        // category is ignored.
                        switch (m.getName()) {
                            case OUTPUT:
                            case VARIABLE:
                            {
                                final int index = o.getIndex();
                                if (!chk.contains(index)) {
                                    if (tempFilter.isConstant(m)) {
                                        liveOut.add(index);
                                        // Aliases of a constant value are added only if they are
                                        // constant too. Non-constant aliases go into chk.
                                        bits.IntSet set = node.aliasInfo.aliasSet(
                                            index, 3);
                                        for (int idx=set.nextSetBit(0); idx >= 0;
                                                idx=set.nextSetBit(idx + 1)) {
                                            if (!chk.contains(idx)) {
                                                m = (expr.Expression) nodes.get(idx);
                                                if (tempFilter.isConstant(m)) {
                                                    liveOut.add(idx);
                                                }
                                                else {
                                                    chk.add(idx);
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        chk.add(index);
                                    }
                                }
                            }
                        }
                    }
                }
                defSets[node.index] = liveOut;
            }
            inSets[node.index] = new bits.IntSet(nodes.size());
            midSets[node.index] = new bits.IntSet(nodes.size());
            outSets[node.index] = new bits.IntSet(nodes.size());
            // The nodes hold the very sets the solver fills, so the results are visible on the
            // nodes after solve.
            node.liveIn = inSets[node.index];
            node.liveOut = outSets[node.index];
        }
        final ForwardAssigner assigner = new ForwardAssigner(useSets, defSets);
        ListScheduler.solve(cfg, inSets, midSets, outSets, assigner);
    }

    /**
     * Recursively collects nodes in the given region, starting from the
     * node given, which may be a sibling of the region's root node.
     * @param r the region details to update
     * @param q the node being added to the specified region
     */
    private void gather(Region r, FlowNode q) {
        // Only nodes on the root's level are gathered. The caller must pass a peer of a marked
        // root.
        assert r.root.isMarked();
        assert r.root.isPeerOf(q);
        // Nothing below runs unless addInst reports true for q.
        if (r.addInst(q)) {
            // record nodes whose flow leaves the region
            if (q.isStructured()) {
                final FlowNode t = q.getSibling();
                // A structured node whose sibling is off the root's level is an exit of the region
                // (else branch). Otherwise its successors decide.
                if (t == r.root || r.root.isPeerOf(t)) {
                    // Done nodes are not scanned, so they never count as exits here.
                    if (!q.isDone()) {
                        // scan successors for outward flow
                        for (Iterator it = q.getSuccessors().iterator();
                                it.hasNext();) {
                            final FlowNode s = (FlowNode) it.next();
                            if (s != r.root && !r.root.isPeerOf(s)) {
                                r.all.add(q);
                                break;
                            }
                            if (s.isEntry()) {
                                r.all.add(q);
                                break;
                            }
                            if (s.isNested()) {
                                // Flow into a nested node stays inside when its parent is the
                                // root, or is a peer of the root that is not an entry.
                                if (s.parent == r.root) {
                                    continue;
                                }
                                if (!s.parent.isEntry() && r.root.isPeerOf(s.parent)) {
                                    continue;
                                }
                                r.all.add(q);
                                break;
                            }
                        }
                    }
                }
                else {
                    r.all.add(q);
                }
            }
            else if (q.isEntry()) {
                // A non-structured node is an exit only if it is an entry.
                r.all.add(q);
            }
            // recursively scan children on the same level of the tree
            for (final Iterator it = q.getChildren().iterator(); it.hasNext();) {
                final FlowNode p = (FlowNode) it.next();
                // The root itself is never gathered again through a child link.
                if (p != r.root && r.root.isPeerOf(p)) {
                    gather(r, p);
                }
            }
        }
    }

    /**
     * Finds regions of nodes which are grouped together under a common
     * root node.
     * @return a list of Region objects
     */
    List collectGroups() {
        // scan from the roots of the graph
        final ArrayList list = new ArrayList(cfg.size() / 2);
        collectGroupsFrom((Iterable) cfg.roots,
            list, new bits.IntSet(cfg.size()));
        return list;
    }

    /**
     * Recursively searches for nodes and stores any regions found in the
     * list given.
     * @param col the collection of nodes to scan
     * @param result the list collecting result data
     * @param done nodes that have already been added
     */
    private void collectGroupsFrom(Iterable col, List result, bits.IntSet done) {
        for (Iterator it = col.iterator(); it.hasNext();) {
            final FlowNode node = (FlowNode) it.next();
            // act on the current node if it is not already queued
            if (done.contains(node.index)) {
                continue;
            }
            Region r = null;
            for (Iterator it2 = node.parents.iterator(); it2.hasNext();) {
                final FlowNode p = (FlowNode) it2.next();
                if (node.isPeerOf(p)) {
                    if (r == null) {
                        // The region is created lazily, at the first parent that is a peer, and is
                        // rooted at node. Other peer parents extend the same region.
                        r = new Region(node, cfg.size());
                    }
                    // collect all nodes on this level of the structure
                    gather(r, p);
                    // this can produce nested regions, so always recurse
                    collectGroupsFrom(r.set, result, done);
                    r.ready.add(p);
                }
            }
            if (r != null) {
                if (!result.isEmpty()) {
                    // check if the previous region lies within this one
                    if (r.contains(((Region) result.get(result.size() - 1)).root)) {
                        // link the previous region to the enclosing one
                        ((Region) result.get(result.size() - 1)).parent = r;
                    }
                }
                result.add(r);
                done.add(node.index);
            }
            else if (node.isPredicate()) {
                // recurse down both branches
                collectGroupsFrom(node.getThenClause(),
                    result, done);
                collectGroupsFrom(node.getElseClause(),
                    result, done);
            }
        }
    }

    /**
     * Builds the interference data and the per-node sets of the graph.
     */
    void initGraph() {
        solver = new InterferenceBuilder(cfg, nodes);
        final int n = cfg.size();
        final bits.NodeSet[] predSets = new bits.NodeSet[n];
        final bits.NodeSet[] midSets = new bits.NodeSet[n];
        final bits.NodeSet[] succSets = new bits.NodeSet[n];
        // register the operands of every node
        for (Iterator it = cfg.getNodes().iterator(); it.hasNext();) {
            final FlowNode node = (FlowNode) it.next();
            for (int i=0; i < node.getSize(); i++) {
                solver.registerOperand(node.getAttr(i),
                    node);
            }
        }
        final int valueCount = nodes.size();
        for (Iterator it = cfg.getNodes().iterator(); it.hasNext();) {
            final FlowNode node = (FlowNode) it.next();
            if (node.getSize() > 0) {
                // link the operands of every node
                for (int i=0; i < node.getSize(); i++) {
                    solver.linkOperand(node.getAttr(i),
                        node);
                }
            }
            predSets[node.index] = new bits.NodeSet(n, valueCount);
            midSets[node.index] = new bits.NodeSet(n, valueCount);
            succSets[node.index] = new bits.NodeSet(n, valueCount);
            // Nodes keep the pred and succ sets the builder fills. midSets is not stored on the
            // nodes.
            node.predSet = predSets[node.index];
            node.succSet = succSets[node.index];
        }
        solver.build(cfg, predSets, midSets, succSets);
    }

    /**
     * Evaluates the mathematical operation given with the given values.
     * @param op the operator to apply to the values provided
     * @param l the left-hand operand of the operation
     * @param r the right-hand operand of the operation
     * @return the resulting value, or null if unable to fold
     */
    Value evalBinary(BinaryOp op, Value l, Value r) {
        try {
            switch (op) {
                case ADD:
                    // Arithmetic and comparisons take the left operand's type. The bitwise and
                    // shift cases take no type.
                    return expr.ExprEvaluator.add(l.getType(), l, r);
                case SUB:
                    return expr.ExprEvaluator.subtract(l.getType(), l, r);
                case MUL:
                    return expr.ExprEvaluator.multiply(l.getType(), l, r);
                case DIV:
                    return expr.ExprEvaluator.divide(l.getType(), l, r);
                case BIT_AND:
                    return expr.ExprEvaluator.bitAndValues(l, r);
                case BIT_OR:
                    return expr.ExprEvaluator.bitOrValues(l, r);
                case BIT_XOR:
                    return expr.ExprEvaluator.bitXorValues(l, r);
                case BIT_LSHIFT:
                    return expr.ExprEvaluator.shiftLeftValues(l, r);
                case BIT_RSHIFT:
                    return expr.ExprEvaluator.shiftRightValues(l, r);
                case BIT_URSHIFT:
                    return expr.ExprEvaluator.shiftRightUnsignedValues(l, r);
                case EQ:
                    return expr.ExprEvaluator.equal(l.getType(), l, r);
                case NEQ:
                    return expr.ExprEvaluator.notEqual(l.getType(), l, r);
                case LT:
                    return expr.ExprEvaluator.lessThan(l.getType(), l, r);
                case LTE:
                    return expr.ExprEvaluator.lessOrEqual(l.getType(), l, r);
                default:
                    // With assertions disabled, an unhandled operator or incompatible types falls
                    // through to the null return.
                    assert false : op;
            }
        }
        catch (IncompatibleTypesException e) {
            assert false : e;
        }
        return null;
    }

    /**
     * Computes the value of the specified operation.
     * @return the value of the operation, or null if not constant
     */
    Value evalNode(BinaryOp op, FlowNode ffc) throws alloc.SliceException {
        assert op != null;
        // Two slots mean a binary operation and one slot a unary one. Any other slot count yields
        // null.
        if (ffc.getSlots() == 2) {
            final expr.Expression lattr = nodes.get(ffc.getFlagValue(0));
            if (!lattr.isConstant()) {
                return null;
            }
            final expr.Expression rattr = nodes.get(ffc.getFlagValue(1));
            if (!rattr.isConstant()) {
                return null;
            }
            // Constant expressions are assumed to be Value instances.
            return evalBinary(op, (Value) lattr,
                (Value) rattr);
        }
        else if (ffc.getSlots() == 1) {
            final expr.Expression value = nodes.get(ffc.getFlagValue(0));
            if (!value.isConstant()) {
                return null;
            }
            try {
                switch (op) {
                    // BIT_NOT is the only unary operator handled. Unlike the binary path, a type
                    // mismatch here is thrown as SliceException.
                    case BIT_NOT:
                        return expr.ExprEvaluator.bitNot(value.getType(), (Value) value);
                    default:
                        assert false : op;
                }
            }
            catch (IncompatibleTypesException e) {
                throw new alloc.SliceException(e);
            }
        }
        return null;
    }

    Value evalOp(FlowNode ffc) throws alloc.SliceException {
        final BinaryOp op = mapOp(ffc.context);
        // An operand with no binary operator mapping is not folded.
        if (op == null) {
            return null;
        }
        return evalNode(op, ffc);
    }

    expr.Expression unwrap(expr.Wrapper arg) {
        // Only one level of delegation is removed. A delegated array access gives the array
        // itself.
        expr.Expression val = arg.getTarget();
        if (val instanceof Delegating) {
            val = ((Delegating) val).getDelegate();
            if (val instanceof expr.ArrayAccess) {
                return ((expr.ArrayAccess) val).getArray();
            }
        }
        return val;
    }

    FlowNode entryNode() {
        return (FlowNode) cfg.roots.get(0);
    }

    BinaryOp mapOp(Operand o) {
        return graph.toBinaryOp(o);
    }

    /** Words of the value: the unit of the offsets Simplifier.derive gives. */
    int width(expr.Expression l) {
        return env.fit(l.getType().getSizeIn(env, true));
    }

    app.flow.BinaryOp negate(BinaryOp op) {
        // negate a binary boolean comparison
        switch (op) {
            case LT:
                return BinaryOp.LTE;
            case LTE:
                return BinaryOp.LT;
            case EQ:
                return BinaryOp.NEQ;
            case NEQ:
                return BinaryOp.EQ;
            default:
                assert false : op;
                return null;
        }
    }

    boolean isLocalDirect(FlowNode ffc) {
        // Operand 0 must be breakable, DIRECT in property, and not constant per tempFilter. Its
        // option is then required to be DIRECT as well.
        if (ffc.isBreakable()) {
            if (ffc.getProperty(0) == app.compile.AddressMode.DIRECT) {
                final expr.Expression lhs = nodes.get(ffc.getAttr(0));
                if (!tempFilter.isConstant(lhs)) {
                    assert ffc.getOption(0) == app.compile.AddressMode.DIRECT;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike isLocalDirect, this checks the option directly and ignores whether the value is
     * constant.
     */
    boolean isDirectOnly(FlowNode ffc) {
        if (ffc.isBreakable()) {
            if (ffc.getProperty(0) == app.compile.AddressMode.DIRECT) {
                return (ffc.getOption(0) == app.compile.AddressMode.DIRECT);
            }
        }
        return false;
    }

    boolean isUnread(FlowNode node, int index, bits.NodeSet udSets, bits.IntSet unsafe) {
        // every other user that sees this node for the value must be unsafe
        final bits.IntSet users = udSets.get(index);
        // A value with no users counts as unread.
        if (users != null) {
            for (int idx=users.nextSetBit(0); idx >= 0;
                    idx=users.nextSetBit(idx + 1)) {
                // Only users other than node whose pred set holds this node for this value matter.
                // The first such user outside unsafe decides.
                if (idx != node.index && cfg.getNodeAt(idx)
                        .predSet.contains(node.index, index)) {
                    if (!unsafe.contains(idx)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Determines if the given operand is a temp variable and, for indirect
     * mode, all given users are temp variables too.
     * @param index the index of the operand
     * @param mode the mode of the current operand
     * @param users the users to check for indirect mode
     */
    boolean isDeadWrite(int index, app.compile.AddressMode mode, bits.IntSet users) {
        final expr.Expression h = nodes.get(index);
        if (h.getName() != Category.TEMP) {
            return false;
        }
        // For INDIRECT mode, users must be non-null. An empty set of users passes.
        if (mode == app.compile.AddressMode.INDIRECT) {
            // check all users are consistent with requirement
            for (int idx=users.nextSetBit(0); idx >= 0;
                    idx=users.nextSetBit(idx + 1)) {
                final expr.Expression o = nodes.get(idx);
                if (o.getName() != Category.TEMP) {
                    return false;
                }
            }
        }
        return true;
    }

    void foldBranch(GraphNode ffc, boolean hi, bits.IntSet skip) {
        // Every node on the chosen side is deactivated and added to skip. The body is cleared only
        // when the low side is folded.
        final List out = ffc.selectSet(hi);
        for (Iterator it = out.iterator(); it.hasNext();) {
            final FlowNode node = (FlowNode) it.next();
            node.setActive(false);
            skip.add(node.index);
        }
        if (!hi) {
            ffc.setBody(null);
        }
    }

    /**
     * Calculates the value after decrementing the operand.
     * @param k the operand to decrement
     * @return the decremented value
     */
    Value decrement(Value k) {
        return evalBinary(BinaryOp.SUB, k, lookupValue((app.workflow.ValueHolder) k));
    }

    /**
     * Resolves the index of a temp variable of the same type as the
     * given operand.
     * @param index operand to inspect
     * @param succ flag passed to the temp variable
     * @return the index of the temp variable
     */
    int resolveConstant(int index, boolean succ) {
        final expr.Expression value = nodes.get(index);
        // The fresh instance is found only through TempVariable equality with an existing entry.
        final TempVariable temp = new TempVariable(value.getType(), succ);
        return nodes.indexOf(temp);
    }

    Value lookupValue(app.workflow.ValueHolder arg) {
        return resolver.resolve(arg);
    }

    /**
     * Calculates the value after incrementing the operand.
     * @param o the operand to increment
     * @return the incremented value
     */
    Value increment(Value o) {
        return evalBinary(BinaryOp.ADD, o, lookupValue((app.workflow.ValueHolder) o));
    }

    /**
     * Removes the marked nodes, nodes without parents other than the
     * first kept node, and nodes whose owner is detached from the graph.
     * @param removed the marked nodes, cleared afterwards
     * @return true if any node was removed
     */
    boolean pruneNodes(bits.IntSet removed) {
        boolean rc = false;
        // Counts nodes kept so far in cfg.nodes order.
        int liveSiblings = 0;
        for (Object o : this.cfg.nodes) {
            final FlowNode n1 = (FlowNode) o;
            // Marked nodes stay in removed and are taken out below.
            if (removed.contains(n1.index)) {
                rc = true;
                continue;
            }
            if (n1.parents.isEmpty()) {
                // A parentless node survives only if no node was kept before it.
                if (liveSiblings > 0) {
                    removed.add(n1.index);
                    rc = true;
                    continue;
                }
            }
            if (n1.owner != null) {
                // The owner counts as detached when it has no owner itself and is not a graph
                // root.
                if (n1.owner.owner == null) {
                    if (!cfg.roots.contains(n1.owner)) {
                        removed.add(n1.index);
                        rc = true;
                        continue;
                    }
                }
            }
            // Kept nodes are taken out of removed, so a stale mark on a node kept here does not
            // delete it.
            removed.remove(n1.index);
            ++liveSiblings;
        }
        this.cfg.removeNodes(removed, null);
        // The caller's set is always empty on return.
        removed.clear();
        return rc;
    }

    /**
     * Removes the given node from the flow graph.
     * @param node the node to remove from the flow graph
     */
    final void scheduleNode(FlowNode node) {
        // Removes just this one node, through the list-based removal.
        this.cfg.removeNodesInList(
            Arrays.asList(new FlowNode[] { node }));
    }

    /**
     * Removes the given nodes from the current flow graph.
     * @param v the list of nodes to delete from the current graph
     */
    void releaseLeaves(List v) {
        cfg.removeNodesInList(v);
    }

    @Override
    public String toString() {
        return cfg.toString();
    }
}
