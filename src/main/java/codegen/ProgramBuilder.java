package codegen;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FlowHost;
import app.workflow.FlowItemNode;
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
        // the map chains are fused once their fields have become assignments
        new GraphRewriter(context).rewrite(host);
        new HashtableLowering(context).lower(host);

        // created after the dispatch, which takes no CFG session
        try {
            DefaultSessionConfig config = new DefaultSessionConfig(SessionRole.ACCEPTOR, MediaType.ETHERNET_UTP, Transport.TCP);
            config.setPrimaryEndpoint(new Endpoint(id));
            ConfigSession adapter = new ConfigSession(INIT_ADAPTER, config);
            host.attachDocument(adapter);

            // the appliance starts stream 1 ($init) once the configuration is loaded and
            // stream 2 ($errorHandler) with each error word; their inputs are fed by the
            // appliance itself, not by messages of the session
            EndNode init = host.createFlowNode(INIT, null, null);
            init.addInput(createInput(host, INIT, adapter));
            init.setElements(new ElementList());

            ValueSource errors = createInput(host, ERROR_HANDLER, adapter);
            FlowItemNode errorHandler = host.findProperty(ERROR_HANDLER, null);
            errorHandler.addInput(errors);
            errorHandler.createItem("error", errors.addField("error", layout.getDataType()));
            errorHandler.setElements(new ElementList());
            // the item taken when no other error handler holds
            host.getDefaultScope().setDefault(errorHandler);
        } catch (WorkflowException e) {
            throw new CompileException(e);
        }
    }

    private static ValueSource createInput(FlowHost host, String name, ConfigSession adapter) throws WorkflowException {
        ValueSource input = host.getNodeType(name + "$input");
        input.setSourceRef(adapter);
        adapter.removeMessageSink(input);
        return input;
    }
}
