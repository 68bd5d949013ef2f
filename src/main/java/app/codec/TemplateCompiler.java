/*
 * Turns a flow host into FontData by running a fixed sequence of passes over one shared
 * CompileState. compile first builds the program, binds TCP session configs and compiles the init
 * and error handlers, then handles linked groups, message sinks, generated error handlers, all
 * elements, PCIE identifiers, pending streams, endpoint bindings and event sink records. Size
 * limits are checked last and reported through the reporter rather than thrown. getOrCompile
 * caches element tables in the state, visiting an element only when it has no binding yet, so
 * later passes reuse earlier results.
 */
package app.codec;

import app.diagnostics.MessageReporter;
import app.workflow.ArgumentedNode;
import app.workflow.ArrayNode;
import app.workflow.ContainerNode;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.FlowItem;
import app.workflow.FlowItemNode;
import app.workflow.ReferenceNode;
import app.workflow.ItemRef;
import app.workflow.LinkedFlowNode;
import app.workflow.Module;
import app.workflow.ScalarVariable;
import app.workflow.SectionNode;
import app.workflow.SourceNode;
import app.workflow.SubgraphMerger;
import app.workflow.ValueSource;
import app.workflow.Visitable;
import app.workflow.WorkflowException;
import codegen.CompileException;
import codegen.ItemVisitor;
import codegen.ProgramBuilder;
import compiler.OpcodeBits;
import compiler.Stage;
import debug.Debug;
import expr.ColumnAccess;
import expr.Expression;
import expr.LongLiteral;
import expr.Statement;
import alloc.ProfiledNode;
import alloc.ProgramContext;
import marketdata.LicenseKey;
import model3.Timetable;
import session2.EncodingType;
import session2.Endpoint;
import session2.FastSession;
import session2.Session;
import session2.SessionConfig;
import session2.Transport;
import types.DataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TemplateCompiler
{
    /**
     * Consulted only by compileGroups to decide which linked nodes are skipped or abandoned.
     */
    private final FlowVisitor visitor = new FlowVisitor();

    /**
     * May be null, in which case FontData receives null key bytes.
     */
    private final LicenseKey key;

    public TemplateCompiler(LicenseKey licenseKey)
    {
        key = licenseKey;
    }

    /**
     * Creates the listener that compileRange pushes onto, compiles each pending stream in list
     * order, then rejects any recorded timetable deeper than the listener's frame; a ProfiledNode
     * reaching here is reported and the method returns normally.
     */
    private void compileStreams(FlowHost host, CompileState access)
        throws FontException
    {
        try
        {
            access.listener = new ProgramContext(host, access.sequenceCounter);
            for(StreamCompiler stream: access.pending)
                stream.compileStream(access);
            // Depth is read after all streams ran, and the first deeper timetable ends the check.
            int depth = access.listener.getFrame().getDepth();
            for(Map.Entry<FlowElement, Timetable> entry: access.indexMap.entrySet())
            {
                if (entry.getValue().getDepth() > depth)
                    throw new ProfiledNode(
                        access.listener.getFrame().getLocation(),
                        entry.getKey().getObserved());
            }
        }
        catch(ProfiledNode e)
        {
            access.reporter.reportScopeKind(
                e.getSettings(),
                e.getLocation());
        }
    }

    /**
     * Later passes rely on state set by earlier ones, so the call order below matters; for example
     * FontData reads access.listener, which compileStreams creates.
     */
    public FontData compile(int id, FlowHost flowHost,
        ItemVisitor visitor,
        MessageReporter reporter)
        throws FontException
    {
        BitLayout fieldLayout = new BitLayout();
        ProgramBuilder pb = new ProgramBuilder(id, fieldLayout, reporter);
        try
        {
            pb.build(flowHost, visitor);
        }
        catch(CompileException e)
        {
            // Reports the wrapped cause's message at the host position and aborts compilation.
            reporter.reportOverflow(e.getCause().getMessage(), flowHost.getObserved());
            throw new FontException(e);
        }
        // The state is built from the layout the program builder has just filled.
        CompileState access = new CompileState(flowHost, fieldLayout, reporter);
        for(Session s: flowHost.getSessions())
        {
            // The adapter session, idle sessions and sessions without config are skipped; only TCP
            // configs are bound.
            if (s != access.adapterBody)
            {
                if (!s.isIdle())
                {
                    SessionConfig config = s.getConfig();
                    if (config == null)
                        continue;
                    if (config.getTransport() == Transport.TCP)
                    {
                        try
                        {
                            access.typeTable.bindConfig(config, s.getFormat());
                        }
                        catch(BufferOverflowException e)
                        {
                            // Excess and limit are both reduced by the adapter's extra capacity:
                            // size 140000 with capacity 1000 reports 139000 against 130072.
                            int capacity = access.typeTable.getExtra(
                                access.adapterBody.getConfig());
                            reporter.checkIndexes(
                                e.getSize() - capacity,
                                131072 - capacity);
                        }
                    }
                }
            }
        }
        // The init handler is compiled before the error handler; the asserts expect binding
        // lengths 1 and 2 respectively.
        access.nodeBuilder.visit((Visitable)access.initHandler, (Object)access);
        assert access.getBinding(access.initHandler).getLength() == 1;
        access.nodeBuilder.visit((Visitable)access.errorHandler, (Object)access);
        assert access.getBinding(access.errorHandler).getLength() == 2;
        compileGroups(flowHost, access);
        writeStats(flowHost, access);
        // Needs the error handler compiled above, since it makes that handler the default scope's
        // default and reads its first symbol.
        createSequenceHandlers(flowHost, access);
        compileAll(flowHost, access);
        compileIdentifiers(flowHost, access);
        compileStreams(flowHost, access);
        applyStreamLengths(flowHost, access);
        compileFields(flowHost, access);
        if (Debug.enabled)
            System.out.println(flowHost.toString());
        checkFieldCount(flowHost, access);
        checkBufferSize(flowHost, access);
        checkArrayLength(flowHost, access);
        // A null license key yields null key bytes.
        byte[] keyBytes = key != null
            ? key.getKeyBytes() : null;
        return new FontData(
            flowHost,
            keyBytes,
            access.nodes,
            access.getRegisterValues(),
            access.listener.getLibrary(),
            access.bindings,
            access.typeTable,
            access.indexMapper,
            access.frame,
            access.cursor,
            access.emptyRecord,
            access.scope,
            access.rangeAnalyzer,
            access.rangeBuilder,
            access.options,
            access.localTable,
            access.constantMap);
    }

    /**
     * Binds every endpoint of an active, configured session with a store to the index resolved for
     * that config; sessions without a store stay unbound.
     */
    private void applyStreamLengths(FlowHost flowHost,CompileState access)
    {
        for(Session session: flowHost.getSessions())
        {
            if (session.isIdle())
                continue;
            SessionConfig config = session.getConfig();
            if (config == null)
                continue;
            if (config.getStore() != null)
            {
                int id = access.resolveIndex(config);
                for(Endpoint endpoint: config.getEndpoints())
                    access.typeTable.bindEndpoint(endpoint, id);
            }
        }
    }

    /**
     * Generates error-handling items in the host's default scope: the error handler becomes its
     * default, two global handlers are added when an index mapper exists, one sequence-gap handler
     * per active FAST session, and one handler per endpoint of non-adapter TCP sessions with event
     * sinks. Each generated item, plus any new wrapping array, is collected in handlers and
     * compiled at the end.
     */
    private void createSequenceHandlers(FlowHost flowHost,
        CompileState access)
    {
        List<FlowElement> handlers = new ArrayList<>();
        SectionNode container = null;
        ColumnAccess availableError = null;
        try
        {
            // Every generated condition tests this read of the error handler's first symbol.
            availableError = access.errorAdapter.buildRead(
                access.errorHandler.getSymbol(0),
                true);
            container = flowHost.getDefaultScope();
            container.setDefault((FlowItem)access.errorHandler);
        }
        catch(WorkflowException e)
        {
            assert false: e;
        }
        if (access.indexMapper != null)
        {
            try
            {
                // The two global handlers differ in the limit matched against availableError and
                // in the flag, 1 or 2, that their local errorCode is compared with.
                FlowItemNode bufferOverflow =
                    createErrorHandler(flowHost, "$fastBufferOverflowErrorHandler",
                        availableError,
                        Messages.frameSizeLimit(),
                        Messages.inputBufferLimitMessage(),
                        1L,
                        access);
                container.add(bufferOverflow);
                handlers.add(bufferOverflow);
                FlowItemNode globalOrderbook = createErrorHandler(flowHost,
                    "$fastBrokenOrderbookErrorHandler",
                    availableError,
                        Messages.maxBufferSize(),
                        Messages.orderbookBrokenMessage(),
                        2L,
                        access);
                container.add(globalOrderbook);
                handlers.add(globalOrderbook);
                // With a global node present, both handlers are gathered into a $globalErrors
                // array that becomes its source.
                SourceNode globals = flowHost.getGlobalNode();
                if (globals != null)
                {
                    ArrayNode handlerArray = flowHost.bindVariable("$globalErrors", (FlowElement)null);
                    handlerArray.add(bufferOverflow);
                    handlerArray.add(globalOrderbook);
                    globals.setSource(handlerArray);
                }
            }
            catch(WorkflowException e)
            {
                assert false: e;
            }
        }
        // TCP sessions are only collected here and get their handlers in a later pass; the adapter
        // session is excluded.
        List<Session> tcpConfigs = new ArrayList<>();
        PriceLevel level = null;
        for(Session session: flowHost.getSessions())
        {
            if (session.isIdle())
                continue;
            SessionConfig config = session.getConfig();
            if (session != access.adapterBody && config != null)
            {
                if (config.getTransport() == Transport.TCP)
                    tcpConfigs.add(session);
            }
            // Only FAST sessions get a gap handler; every other format falls through to the next
            // session.
            switch (session.getFormat())
            {
                case FAST:
                    try
                    {
                        // The condition tests availableError against a mask built from the primary
                        // endpoint's level and, when the peer config exists, the peer's level;
                        // otherwise backup stays null.
                        level = access.indexMapper.levelOf(config.getPrimaryEndpoint());
                        PriceLevel backup = null;
                        SessionConfig backupConfig =
                            ((FastSession)session).getPeerConfig();
                        if (backupConfig != null)
                            backup = access.indexMapper.levelOf(backupConfig.getPrimaryEndpoint());
                        access.indexMapper.levelOf(config.getPrimaryEndpoint());
                        FlowItemNode fastSequence =
                            flowHost.findProperty("$fastSequenceNumberGapErrorHandler$"
                            + level.getId(), null);
                        fastSequence.setExpression(access.errorAdapter.buildTest(
                            availableError,
                            LongLiteral.of(Messages.levelMask(level, backup))));
                        ElementList fastBody = new ElementList();
                        fastSequence.setBody(fastBody);
                        fastBody.add(
                            access.errorAdapter.buildArgs(
                                Messages.sequenceGapMessage(session)));
                        container.add(fastSequence);
                        SourceNode gapStatements =
                            session.getStore();
                        // The session store wires the handler in: an empty store is reported, a
                        // store without source takes the handler directly, a single source is
                        // wrapped with it in a new $adapterErrors array, and an existing array
                        // just gains it.
                        if (gapStatements != null)
                        {
                            if (gapStatements.getChildren(true).isEmpty())
                                access.reporter.reportNothing(
                                    gapStatements.getName(),
                                    gapStatements.getObserved());
                            else
                            {
                                FlowElement sequenceHandler = gapStatements.getSource();
                                if (sequenceHandler != null)
                                {
                                    ArrayNode head = null;
                                    if (!(sequenceHandler instanceof ArrayNode))
                                    {
                                        head = flowHost.bindVariable(
                                            flowHost.qualifyName("$adapterErrors"), (FlowElement)null);
                                        head.add(sequenceHandler);
                                        gapStatements.setSource(head);
                                        handlers.add(head);
                                    }
                                    else
                                        head = (ArrayNode)sequenceHandler;
                                    head.add(fastSequence);
                                }
                                else
                                    gapStatements.setSource(fastSequence);
                            }
                        }
                        handlers.add(fastSequence);
                    }
                    catch(FailureException | ReferenceNode e)
                    {
                        assert false: e;
                    }
                    continue;
                default:
                    continue;
            }
        }
        // Second pass for the collected TCP sessions.
        if (!tcpConfigs.isEmpty())
        {
            DataType dataType = access.options.getDataType();
            try
            {
                for(Session session: tcpConfigs)
                {
                    // Sessions without event sinks get no TCP handler.
                    if (session.getEventSinks().isEmpty())
                        continue;
                    SessionConfig config = session.getConfig();
                    assert config != null;
                    LongLiteral sizeLimit = LongLiteral.of(
                        Messages.largeBufferLimit());
                    for(Endpoint endpoint: config.getEndpoints())
                    {
                        // The endpoint's resolved counter selects the system id, whose hex form
                        // names the handler: id 255 gives "$tcpErrorHandler$ff".
                        LongLiteral systemId = LongLiteral.of(
                            Messages.systemErrorMessage(
                                access.sequenceCounter.resolve(endpoint)));
                        Expression call = access.errorAdapter.buildSelect(availableError, sizeLimit, systemId);
                        FlowItemNode errorHandler = flowHost.findProperty(
                            "$tcpErrorHandler$"
                                + String.format("%x", systemId.toLong()), null);
                        errorHandler.setExpression(call);
                        ElementList list = new ElementList();
                        // The body picks one of two messages, slow consumer or no TCP connection,
                        // by matching availableError against the maximum size limit typed with the
                        // options' data type.
                        list.add(access.errorAdapter.buildChoice(
                            access.errorAdapter.buildMatch(
                                availableError,
                                LongLiteral.ofType(Messages.maxSizeLimit(), dataType)),
                            access.errorAdapter.buildArgs(
                                Messages.slowConsumerMessage(session)),
                            access.errorAdapter.buildArgs(
                                Messages.noTcpConnectionMessage(session))));
                        errorHandler.setBody(list);
                        container.add(errorHandler);
                        handlers.add(errorHandler);
                    }
                }
            }
            catch(FailureException e)
            {
                assert false: e;
            }
        }
        // Compiling last gives every generated item, including new arrays, a binding before later
        // passes run.
        for(FlowElement fe: handlers)
        {
            getOrCompile(fe, access);
        }
    }

    /**
     * Finds the named item, guards it with availableError matching sizeLimit, declares a local
     * errorCode of the options' data type, and fills a new body with a comparison of errorCode
     * against sizeLimitFlag followed by the log message arguments.
     */
    private static FlowItemNode createErrorHandler(FlowHost host, String name,
        Expression availableError,
        long sizeLimit,
        String logMessage,
        long sizeLimitFlag,
        CompileState access)
        throws FailureException
    {
        FlowItemNode sizeLimitProcessor = host.findProperty(name, null);
        sizeLimitProcessor.setExpression(access.errorAdapter.buildMatch(
            availableError,
            LongLiteral.of(sizeLimit)));
        ItemRef errorRef = sizeLimitProcessor.createItem(
            "errorCode",
            access.options.getDataType());
        ElementList body = new ElementList();
        sizeLimitProcessor.setBody(body);
        Expression bufferOverflow = access.errorAdapter.buildCompare(
            access.errorAdapter.buildRead(errorRef, false),
            LongLiteral.of(sizeLimitFlag));
        body.lookup(bufferOverflow);
        body.add(access.errorAdapter.buildArgs(logMessage));
        return sizeLimitProcessor;
    }

    /**
     * Compiles each session's message sinks, then, when the index mapper yields field resolutions,
     * appends a chain of value statements to the init handler's body describing each resolution's
     * opcodes, data, presence mask and, if it has no fields, its field.
     */
    private void writeStats(FlowHost flowHost,
        CompileState access)
    {
        for(Session session: flowHost.getSessions())
        {
            for(ValueSource vs: session.getMessageSinks())
            {
                getOrCompile(vs, access);
            }
        }
        if (access.indexMapper != null)
        {
            Collection<FieldResolution> fieldData = access.indexMapper
                .buildStreams(access.reporter);
            if (fieldData != null)
            {
                Statement last = null;
                ElementList list = access.initHandler.getBody();
                for(FieldResolution fieldResolution: fieldData)
                {
                    // Walks the dictionary's set bits; the loop ends once nextSetBit returns a
                    // negative value.
                    for(int i = fieldResolution.dictionary.nextSetBit(0); i >= 0;
                        i = fieldResolution.dictionary.nextSetBit(i + 1))
                    {
                        // Each set bit has four offset slots, each looked up in fieldIndexes and
                        // values.
                        for(int offset = 0; offset < 4; ++offset)
                        {
                            int microcode = fieldResolution.fieldIndexes[offset][i];
                            // Zero microcode entries are skipped together with their data value,
                            // and nonzero data is written only after its opcode.
                            if (microcode != 0)
                            {
                                Expression consumer = access.errorAdapter.buildValue(
                                    OpcodeBits.encodeInstruction(fieldResolution.index, offset, i, Stage.OPCODE),
                                    microcode);
                                // Each created statement is passed back as last so the next one
                                // chains after it, keeping emission order.
                                last = list.createSequenceWith(consumer, last);
                                if (fieldResolution.values[offset][i] != 0)
                                {
                                    Expression value = access.errorAdapter.buildValue(
                                        OpcodeBits.encodeInstruction(fieldResolution.index, offset, i,  Stage.DATA),
                                        fieldResolution.values[offset][i]);
                                    last = list.createSequenceWith(value, last);
                                }
                            }
                        }
                    }
                    // Every resolution ends with its presence mask written under the
                    // PASS_COMBINATIONS stage.
                    Expression write = access.errorAdapter.buildValue(
                        OpcodeBits.encodeStage(fieldResolution.index, Stage.PASS_COMBINATIONS),
                        fieldResolution.presenceMask);
                    last = list.createSequenceWith(write, last);
                    if (!fieldResolution.hasFields())
                    {
                        write = access.errorAdapter.buildValue(fieldResolution.field);
                        last = list.createSequenceWith(write, last);
                    }
                }
            }
        }
    }

    /**
     * Visits every host element that has no binding yet.
     */
    private void compileAll(FlowHost flowHost, CompileState access)
    {
        for(FlowElement fe: flowHost.getElements())
            getOrCompile(fe, access);
    }

    /**
     * For each event sink: an empty element is reported and skipped, others are compiled to a
     * TupleRecord and size-checked unless PCIE. A configured session then gets FIX tags when
     * needed, its primary endpoint's socket id and flag 0; an unconfigured one, expected to be
     * PCIE, gets flag 3.
     */
    private void compileFields(FlowHost flowHost, CompileState access)
    {
        for(Session e: flowHost.getSessions())
        {
            for(Module re: e.getEventSinks())
            {
                FlowElement element = re.getElement();
                if (element.size() == 0)
                {
                    access.reporter.reportFlush(re.getObserved());
                    continue;
                }
                TupleRecord tupleRecord = (TupleRecord)getOrCompile(element, access);
                if (e.getFormat() != EncodingType.PCIE)
                {
                    // Tuple size counts 32-bit words: 17 words give 544 bits, which exceeds 512
                    // and is reported while processing continues.
                    int length = tupleRecord.getOutTupleSize() * 32;
                    if (length > 512)
                        access.reporter.reportIndexPair(
                            length,
                            512,
                            re.getObserved());
                }
                SessionConfig config = e.getConfig();
                if (config != null)
                {
                    switch(e.getFormat())
                    {
                        case FIX:
                            // Only FIX sinks with a version get constant tags written.
                            if (re.getVersion() != null)
                            {
                                TagWriter tagWriter = new TagWriter(access);
                                tagWriter.writeConstant(re, tupleRecord);
                            }
                            break;
                    }
                    tupleRecord.setSocketId(
                        access.typeTable.getId(
                            config.getPrimaryEndpoint()));
                    tupleRecord.enableFlag(0);
                }
                else
                {
                    assert e.getFormat() == EncodingType.PCIE;
                    tupleRecord.enableFlag(3);
                }
            }
        }
    }

    /**
     * For PCIE sessions, adds to each sink container's body, through createSequenceBefore, a store
     * of a fixed constant OR'ed with the container's binding length into the container's slot 0 of
     * the sequence counter.
     */
    private void compileIdentifiers(FlowHost flowHost, CompileState access)
    {
        for(Session session: flowHost.getSessions())
        {
            if (session.getFormat() == EncodingType.PCIE)
            {
                for(Module module: session.getEventSinks())
                {
                    ContainerNode container = (ContainerNode)module.getElement();
                    ElementList code = container.getBody();
                    Table table = access.getBinding(container);
                    int size = table.getLength();
                    Expression id = access.errorAdapter.buildRead(
                        access.sequenceCounter.fetch(container, 0),
                        false);
                    Expression compile = access.errorAdapter.buildStore(
                        id, LongLiteral.of(
                            0xd58495b064338000L | size));
                    code.createSequenceBefore(
                        compile,
                        null);
                }
            }
        }
    }

    /**
     * Tuple size is the non-optional field size.
     */
    static int calcTupleSize(FlowElement fieldElement,
        CompileState access)
    {
        return computeFieldSize(fieldElement, false, access);
    }

    /**
     * Takes the bit size from the options and reports sizes above 63 without clamping them.
     */
    static int computeFieldSize(FlowElement fieldElement, boolean optional,
        CompileState access)
    {
        int bits = access.options.getFieldSize(fieldElement, optional);
        checkIndex(bits, fieldElement, access);
        return bits;
    }

    /**
     * Returns the cached binding, visiting the element only when none exists; the assert allows a
     * null result only for modules, child holders and scalar variables.
     */
    private Table getOrCompile(FlowElement flowElement, CompileState access)
    {
        Table table = access.getBinding(flowElement);
        if (table == null)
        {
            access.nodeBuilder.visit(flowElement, access);
            table = access.getBinding(flowElement);
        }
        assert table != null ||
            flowElement instanceof Module ||
            flowElement instanceof app.workflow.ChildHolder ||
            flowElement instanceof ScalarVariable;
        return table;
    }

    /**
     * Merges each zero-width linked node, unless the visitor skips it, with its first nested join
     * when that join is of MAP kind. If more than one join exists, the merged node and the second
     * join are kept and, after all merges, compiled to records linked by ids.
     */
    private void compileGroups(FlowHost flowHost, CompileState access)
    {
        List<LinkHolder> postProcess = null;
        for(LinkedFlowNode node: flowHost.findNodes(LinkedFlowNode.class))
        {
            if (!isZeroWidth(node))
                continue;
            if (visitor.checkSkip(node.getElements()))
                continue;
            List<LinkedFlowNode> joins = node.findChildren(LinkedFlowNode.class, true);
            if (!joins.isEmpty())
            {
                LinkedFlowNode join = joins.get(0);
                // Groups whose first join the visitor aborts are left unmerged; non-MAP kinds are
                // ignored.
                if (visitor.checkAbort(join.getElements()))
                    continue;
                switch(join.getKind())
                {
                    case MAP:
                        try
                        {
                            LinkHolder lh = new LinkHolder(join.getChildren(true));
                            SubgraphMerger merger = new SubgraphMerger(flowHost, access.errorAdapter);
                            LinkedFlowNode mergedJoin = (LinkedFlowNode)merger.mergeInto(
                                node, (EndNode)join);
                            if (joins.size() > 1)
                            {
                                if (postProcess == null)
                                    postProcess = new ArrayList<>();
                                lh.first = mergedJoin;
                                lh.second = joins.get(1);
                                postProcess.add(lh);
                            }
                        }
                        catch(WorkflowException e)
                        {
                            assert false;
                        }
                        continue;
                }
            }
        }
        if (postProcess != null)
        {
            for(LinkHolder lh: postProcess)
            {
                TupleRecord front = (TupleRecord)getOrCompile(lh.first, access);
                TupleRecord back = (TupleRecord)getOrCompile(lh.second, access);
                // The front record's pass-through id is the back record's binding length.
                front.setPassThroughId(back.getLength());
                ArgumentedNode firstChild = (ArgumentedNode)access.findFirstOperand(lh.items, 0);
                if (firstChild != null)
                {
                    Table firstBinding = getOrCompile(firstChild, access);
                    front.setTargetId(firstBinding.getLength());
                    // When the back's next sibling equals the first operand's length, it is reset:
                    // target 7 with next sibling 7 leaves the back's next sibling at 0.
                    if (back.getNextSiblingId() == firstBinding.getLength())
                        back.setNextSiblingId(0);
                }
            }
        }
    }

    /**
     * Zero width means size 0; modules must not be passed.
     */
    static boolean isZeroWidth(FlowElement flowElement)
    {
        assert !(flowElement instanceof Module);
        return flowElement.size() == 0;
    }

    /**
     * Sizes above 63 are reported, not thrown, so callers keep the value.
     */
    private static void checkIndex(int index, FlowElement flowElement, CompileState access)
    {
        if (index > 63)
            access.reporter.reportPairFlag(
                index,
                63,
                flowElement.getObserved());
    }

    /**
     * Sums the long words of every register value array: lists holding 10000 and 7000 words total
     * 17000, above 16384, and are reported.
     */
    private static void checkArrayLength(
        FlowHost flowHost,
        CompileState access)
    {
        int totalSize = 0;
        for(List<long[]> r: access.getRegisterValues())
        {
            for(long[] instruction: r)
                totalSize += instruction.length;
        }
        if (totalSize > 16384)
            access.reporter.reportSizePair(
                totalSize,
                16384,
                flowHost.getObserved());
    }

    /**
     * Counts all nodes in the state and reports totals above 2047.
     */
    private static void checkFieldCount(
        FlowHost flowHost,
        CompileState access)
    {
        int fields = access.totalNodeCount();
        if (fields > 2047)
            access.reporter.reportPosPair(
                fields,
                2047,
                flowHost.getObserved());
    }

    /**
     * Multiplies the value tracker's offset by the maximum buffer size: offset 8 times 200000000
     * gives 1600000000, above 1073741824, and is reported.
     */
    private static void checkBufferSize(FlowHost flowHost,
        CompileState access)
    {
        long size = access.valueTracker.offset *
            access.options.getMaxBufferSize();
        if (size > 1073741824L)
            access.reporter.reportRange(size,
                1073741824L,
                flowHost.getObserved());
    }
}
