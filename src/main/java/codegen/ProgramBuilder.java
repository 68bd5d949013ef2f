package codegen;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.workflow.FlowHost;
import app.workflow.ValueSource;
import app.workflow.Visitable;
import app.workflow.WorkflowException;
import graph2.GraphRewriter;
import session.PlanDispatcher;
import session2.ConfigSession;
import session2.DefaultSessionConfig;
import session2.Endpoint;
import session2.MediaType;
import session2.SessionRole;
import session2.Transport;

import java.util.List;

/**
 * Lowers a flow host before the template compiler: fuses the map chains,
 * runs the session lowering over the host and the items it adds, and creates
 * the elements the template compiler looks up: the {@code $init} node, the
 * {@code $errorHandler} source and the {@code $initAdapter} session that
 * carries the configuration itself.
 */
public class ProgramBuilder {

    static final String INIT = "$init";
    static final String ERROR_HANDLER = "$errorHandler";
    static final String INIT_ADAPTER = "$initAdapter";

    private final int id;
    private final BitLayout layout;
    private final MessageReporter reporter;

    /**
     * @param id       the port of the appliance the configuration is for
     * @param layout   the target's field layout
     * @param reporter where diagnostics go
     */
    public ProgramBuilder(int id, BitLayout layout, MessageReporter reporter) {
        this.id = id;
        this.layout = layout;
        this.reporter = reporter;
    }

    public void build(FlowHost host, ItemVisitor visitor) throws CompileException {
        CompilerContext context = new CompilerContext(host, layout, reporter);
        new GraphRewriter(context).rewrite(host);

        PlanDispatcher dispatcher = new PlanDispatcher(context);
        dispatcher.visit(host);
        // the passes may add items that have to be lowered in turn
        for (List<Visitable> added = context.takeAdded(); !added.isEmpty(); added = context.takeAdded()) {
            for (Visitable item : added) {
                dispatcher.visit(item);
                if (visitor != null) {
                    visitor.visit(item);
                }
            }
        }

        // created after the dispatch, which takes no CFG session
        try {
            DefaultSessionConfig config = new DefaultSessionConfig(SessionRole.ACCEPTOR, MediaType.ETHERNET_UTP, Transport.TCP);
            config.setPrimaryEndpoint(new Endpoint(id));
            ConfigSession adapter = new ConfigSession(INIT_ADAPTER, config);
            host.attachDocument(adapter);

            host.createFlowNode(INIT, null, null);

            ValueSource errorHandler = host.getNodeType(ERROR_HANDLER);
            errorHandler.setSourceRef(adapter);
        } catch (WorkflowException e) {
            throw new CompileException(e);
        }
    }
}
