/*
 * Lowers a workflow plan by visiting each node kind and handing it to the matching rewriter, all
 * built once in the constructor over the same CompilerContext. visitVisitable lowers each node
 * once, however often it is reached. A host's enabled sessions go to the handler for their
 * encoding before adapters are merged; its sections and elements are recorded by ChildVisitor in
 * the projection handler and then lowered in that order. Most node kinds are aggregate-stripped
 * first; processor nodes with state are scanned by ExpiryCheck, whose RestartSignal selects a
 * separate path.
 */
package session;

import codegen.CompilerContext;
import app.workflow.BodyNode;
import app.workflow.ContainerNode;
import app.workflow.Connection;
import app.workflow.DefaultVisitor;
import app.workflow.DelayNode;
import app.workflow.EndNode;
import app.workflow.ExtendedNode;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.FlowItemNode;
import app.workflow.FlowState;
import app.workflow.KeyNode;
import app.workflow.Module;
import app.workflow.ProcessorNode;
import app.workflow.Node2;
import app.workflow.RepeatMode;
import app.workflow.SectionHolder;
import app.workflow.TaskNode;
import app.workflow.TerminalNode;
import app.workflow.ValueSource;
import app.workflow.Visitable;
import session2.BinarySession;
import session2.CsvSession;
import session2.EncodingType;
import session2.FastSession;
import session2.FixSession;
import session2.Session;
import session2.TwimeSession;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PlanDispatcher extends DefaultVisitor<CompilerContext> implements ProgramSource {

    private final CompilerContext context;
    private final FieldStrippingVisitor aggregateHandler;
    private final WindowStoreWriter scanHandler;
    private final TimeWindowRewriter filterHandler;
    private final ReferenceEnricher referenceEnricher;
    private final ProtocolDispatcher binaryHandler;
    /**
     * A separate ProtocolDispatcher instance from binaryHandler, used for CSV sessions.
     */
    private final ProtocolDispatcher csvHandler;
    private final BlockVisitor fastHandler;
    private final SessionMessageProcessor fixHandler;
    private final WideArrayRewriter wideArrayRewriter;
    private final TimeCountJoinRewriter timeCountJoin;
    private final TimeTimeJoinRewriter timeTimeJoin;
    private final CountCountJoinRewriter countCountJoin;
    private final TimerDefaultsRewriter timerDefaults;
    private final BinPackRewriter binPack;

    private final LoopRewriter loopRewriter;
    private final RangeLoopRewriter rangeLoopRewriter;
    private final ProjectionHandler projectionHandler;
    private final AdapterMerger adapterMerger;
    private final StateVisitor stateVisitor;
    private final LayoutAssigner layoutAssigner;
    private final EstablishmentHandler establishmentHandler;

    /**
     * Membership relies on the nodes' equals and hashCode; entries are only ever added.
     */
    private final Set visitedNodes = new HashSet();

    public PlanDispatcher(CompilerContext context) {
        this.context = context;
        aggregateHandler = new FieldStrippingVisitor(context);
        scanHandler = new WindowStoreWriter(context);
        filterHandler = new TimeWindowRewriter(context);
        referenceEnricher = new ReferenceEnricher(context);
        binaryHandler = new ProtocolDispatcher(context);
        csvHandler = new ProtocolDispatcher(context);
        fastHandler = new BlockVisitor(context);
        fixHandler = new SessionMessageProcessor(context);
        wideArrayRewriter = new WideArrayRewriter(context);
        timeCountJoin = new TimeCountJoinRewriter(context);
        timeTimeJoin = new TimeTimeJoinRewriter(context);
        countCountJoin = new CountCountJoinRewriter(context);
        timerDefaults = new TimerDefaultsRewriter(context);
        binPack = new BinPackRewriter(context);
        loopRewriter = new LoopRewriter(context);
        rangeLoopRewriter = new RangeLoopRewriter(context);
        projectionHandler = new ProjectionHandler(context);
        adapterMerger = new AdapterMerger(context);
        stateVisitor = new StateVisitor(context);
        layoutAssigner = new LayoutAssigner(context);
        establishmentHandler = new EstablishmentHandler(context);
    }

    /**
     * Binds the container's root to the evaluator's lookup of typeOf(plan, true), with null as the
     * second argument; the root must be non-null, which ChildVisitor checks first.
     */
    public static void visitContainer(ContainerNode plan, CompilerContext context) {
        plan.getRoot().bind(context.getEvaluator().lookup(context.getTypeFactory().typeOf(plan, true)), null);
    }

    @Override
    public void visitVisitable(Visitable visitable, CompilerContext context) {
        // each node is visited only once
        if (!visitedNodes.contains(visitable)) {
            // Marked before descending, so a node reached again during its own visit is not
            // re-entered.
            visitedNodes.add(visitable);
            super.visitVisitable(visitable, context);
        }
    }

    @Override
    public void visitHostChildren(final FlowHost host, final CompilerContext context) {
        // A new ChildVisitor per host, registering into this dispatcher's single projection
        // handler.
        ChildVisitor supervisor = new ChildVisitor(this);
        for (SectionHolder child : host.getSections()) {
            supervisor.visitVisitable(child, context);
        }
        for (FlowElement element : host.getElements()) {
            supervisor.visitVisitable(element, context);
        }
        // then each element of the body is lowered in the order it was met
        for (FlowElement element : new java.util.ArrayList<FlowElement>(projectionHandler.getElements())) {
            visitVisitable(element, context);
        }
    }

    @Override
    public void visit(Visitable plan) {
        // Entry point for ProgramSource, using the context passed to the constructor.
        visitVisitable(plan, context);
    }

    @Override
    public ProjectionHandler getBody() {
        return projectionHandler;
    }

    boolean isBinaryOnly(ContainerNode plan) {
        // True only when at least one module is found and none is FIX or TWIME: modules BIN and
        // CSV give true, BIN and FIX give false, no modules give false.
        Collection<Module> modules = plan.findAll(Module.class, true);
        if (modules.isEmpty()) {
            return false;
        }
        for (Module module : modules) {
            switch (module.getProtocol().getEncoding()) {
                case FIX:
                case TWIME:
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean visit(ProcessorNode node, CompilerContext context) {
        aggregateHandler.strip(node);
        FlowState state = node.getState();
        if (state != null) {
            // ExpiryCheck throws RestartSignal on reaching a call whose function is aggregate;
            // without one, the state is dropped and the node is stored like a stateless one.
            ExpiryCheck check = new ExpiryCheck(this);
            try {
                check.visitAll(node.body().getAll(), null);
            } catch (RestartSignal s) {
                // the condition holds a constant call: the state is kept
                switch (state.getMode()) {
                    // TIME state goes through the time-window rewriter with an AggregatingContext;
                    // LIMIT is left as is; any other mode trips the assertion.
                    case TIME:
                        AggregatingContext restartingContext = new AggregatingContext(node);
                        filterHandler.rewrite(restartingContext);
                        break;
                    case LIMIT:
                        break;
                    default:
                        assert false : "not yet implemented";
                }
                // Returning here skips both the state removal and the store writer.
                return false;
            }
            node.setState((FlowState) null);
        }
        // Reached with no state, or after ExpiryCheck found no aggregate call.
        TrackingContext storingContext = new TrackingContext(node);
        scanHandler.writeStore(storingContext);
        return false;
    }

    @Override
    public boolean visit(ExtendedNode node, CompilerContext context) {
        // Not aggregate-stripped; the state is updated before the layout is assigned.
        stateVisitor.update(node);
        layoutAssigner.assign(node);
        return false;
    }

    @Override
    public boolean visit(TerminalNode terminal, CompilerContext context) {
        aggregateHandler.strip(terminal);
        return false;
    }

    @Override
    public boolean visit(Connection connection, CompilerContext context) {
        aggregateHandler.strip(connection);
        // Stripping comes first, so the enricher works on the stripped connection.
        referenceEnricher.enrich(connection);
        return false;
    }

    @Override
    public boolean visit(BodyNode node, CompilerContext context) {
        aggregateHandler.strip(node);
        return false;
    }

    @Override
    public boolean visit(FlowItemNode node, CompilerContext context) {
        aggregateHandler.strip(node);
        return false;
    }

    @Override
    public boolean visit(ValueSource node, CompilerContext context) {
        wideArrayRewriter.rewrite(node);
        return false;
    }

    @Override
    public boolean visit(TaskNode node, CompilerContext context) {
        aggregateHandler.strip(node);
        // Both sides need a repeat mode; COUNT/COUNT and TIME/TIME have their own rewriters, while
        // a mixed pair such as TIME with COUNT, or any other mode, goes to timeCountJoin.
        assert node.getLeft().getMode() != null;
        assert node.getRight().getMode() != null;
        if (node.getLeft().getMode() == RepeatMode.COUNT
                && node.getRight().getMode() == RepeatMode.COUNT) {
            countCountJoin.rewrite(node);
        } else if (node.getLeft().getMode() == RepeatMode.TIME
                && node.getRight().getMode() == RepeatMode.TIME) {
            timeTimeJoin.rewrite(node);
        } else {
            timeCountJoin.rewrite(node);
        }
        return false;
    }

    @Override
    public boolean visit(DelayNode node, CompilerContext context) {
        aggregateHandler.strip(node);
        timerDefaults.addTimerDefaults(node);
        return false;
    }

    @Override
    public boolean visit(EndNode node, CompilerContext context) {
        aggregateHandler.strip(node);
        return false;
    }

    @Override
    public boolean visit(Module node, CompilerContext context) {
        // Only BIN-encoded modules are bin-packed; others pass through this visit untouched.
        if (node.getProtocol().getEncoding() == EncodingType.BIN) {
            binPack.rewriteBinary(node);
        }
        return false;
    }

    @Override
    public boolean visit(KeyNode node, CompilerContext context) {
        aggregateHandler.strip(node);
        // Stripping acts on the KeyNode before rewriteLoop replaces it in its host with the new
        // loop body.
        loopRewriter.rewriteLoop(node);
        return false;
    }

    @Override
    public boolean visit(Node2 node, CompilerContext context) {
        aggregateHandler.strip(node);
        // Same order for range loops: strip, then replace with the lowered body.
        rangeLoopRewriter.rewriteRangeLoop(node);
        return false;
    }

    @Override
    public boolean visit(FlowHost host, CompilerContext context) {

        Collection<Session> sessions = host.getSessions();
        for (Session session : sessions) {
            // Disabled sessions are skipped; each enabled one is cast to the session class
            // matching its encoding, then handed to that encoding's handler.
            if (!session.isDisabled()) {
                switch (session.getEncoding()) {
                    case BIN:
                        binaryHandler.handleSocket((BinarySession) session, host);
                        break;
                    case CSV:
                        csvHandler.handleSocket((CsvSession) session, host);
                        break;
                    case FAST:
                        fastHandler.processSession((FastSession) session, host);
                        break;
                    case CFG:
                        // CFG sessions only trip the assertion; with assertions off they are
                        // ignored, as is any encoding with no case.
                        assert false;
                        break;
                    case TWIME:
                        establishmentHandler.handleSession((TwimeSession) session, host);
                        break;
                    case FIX:
                        fixHandler.processMessage((FixSession) session, host);
                }
            }

        }
        // Merging runs after every enabled session is handled; this is the only visit here that
        // returns true.
        adapterMerger.mergeAdapters(host);
        return true;
    }

    @Override
    protected boolean visitFlowElement(FlowElement node, CompilerContext context) {
        return false;
    }
}
