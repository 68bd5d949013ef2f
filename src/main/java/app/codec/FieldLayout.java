package app.codec;

import app.diagnostics.MessageReporter;
import app.workflow.ValueSource;
import codec.BufferUtil;
import expr.Expression;
import expr.Symbol;
import layout.FieldInfo;
import session2.Endpoint;
import session2.FastSession;
import session2.SessionConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FAST decoder: the feeds it receives, a decoder (a {@link FrameBuilder}) for each
 * template decoded on a feed, the microcode each decoder is laid out into, and the message
 * filters of the inputs.
 */
class FieldLayout {

    /** Decoders of the directory. */
    static final int MAX_DECODERS = 32;

    /** Bytes of a directory entry. */
    static final int DIRECTORY_ENTRY = 8;

    /** Bytes of an instruction. */
    static final int INSTRUCTION_SIZE = 32;

    private final FontContext context;

    private final List frames = new ArrayList();
    private final Map framesByKey = new HashMap();
    private final Map feedOfFrame = new HashMap();
    private final Map identityOfFrame = new HashMap();

    private final List levels = new ArrayList();
    private final Map levelsByEndpoint = new HashMap();

    private final List layouts = new ArrayList();
    private final List<FieldResolution> resolutions = new ArrayList<>();

    FieldLayout(FontContext context) {
        this.context = context;
    }

    /** Whether the field is a decimal, decoded as an exponent and a mantissa. */
    private static boolean isDecimal(layout.ScalarFieldInfo field) {
        switch (field.getType().getKind()) {
            case DECIMAL:
                return true;
            default:
                return false;
        }
    }

    static boolean access$000(layout.ScalarFieldInfo field) {
        return isDecimal(field);
    }

    /**
     * The decoder of the source's template on the session's feed, created at first use; with
     * a backup feed, the decoder of the backup feed is its parent and decodes the same fields.
     *
     * @param hasTable whether the template feeds an order book
     * @param identity number of the feed's instruments
     */
    FrameBuilder lookupOrCreate(FastSession session, ValueSource source, boolean hasTable, Integer identity) {
        String template = source.getSourceType().getName();
        FrameBuilder frame = frameFor(session, session.getConfig(), template, hasTable, identity);
        SessionConfig peer = session.getPeerConfig();
        if (peer != null && frame.parent == null)
            frame.parent = frameFor(session, peer, template, hasTable, identity);
        return frame;
    }

    private FrameBuilder frameFor(FastSession session, SessionConfig config, String template,
            boolean hasTable, Integer identity) {
        PriceLevel feed = levelOf(config.getPrimaryEndpoint());
        List key = Arrays.asList(new Object[] { feed, template, Boolean.valueOf(hasTable) });
        FrameBuilder frame = (FrameBuilder) framesByKey.get(key);
        if (frame == null) {
            layout.Layout block = session.getCodec() != null ? session.getCodec().getTemplate(template) : null;
            if (block == null)
                throw new FontException("FAST template " + template + " not found for adapter " + session.getName());
            frame = new FrameBuilder(frames.size(), block, session.createSession(), hasTable);
            frames.add(frame);
            framesByKey.put(key, frame);
            feedOfFrame.put(frame, feed);
            identityOfFrame.put(frame, identity);
        }
        return frame;
    }

    /** The feed received on the endpoint, numbered at first use. */
    PriceLevel levelOf(Endpoint endpoint) {
        PriceLevel level = (PriceLevel) levelsByEndpoint.get(endpoint);
        if (level == null) {
            level = new PriceLevel(levels.size(), endpoint);
            levels.add(level);
            levelsByEndpoint.put(endpoint, level);
        }
        return level;
    }

    /** Number of the feed received on the endpoint. */
    int offsetOf(Endpoint endpoint) {
        return levelOf(endpoint).getId();
    }

    /** The message filters, once {@link #buildStreams} has compiled them. */
    Collection<FieldResolution> getFields() {
        return resolutions;
    }

    /**
     * Lays out the microcode of each decoder and compiles the message filters of the inputs.
     *
     * @return the filters, or null when no input has one
     */
    Collection<FieldResolution> buildStreams(MessageReporter reporter) {
        layouts.clear();
        resolutions.clear();
        for (int i = 0; i < frames.size(); i++) {
            FrameBuilder frame = (FrameBuilder) frames.get(i);
            layouts.add(FrameBuilder.access$700(frame, context));
            for (Object o : frame.ordered)
                compileFilter((ValueSource) o, frame, reporter);
        }
        return resolutions.isEmpty() ? null : resolutions;
    }

    private void compileFilter(ValueSource source, FrameBuilder frame, MessageReporter reporter) {
        Expression filter = source.getFilter() == null ? null : source.getFilter().getValue();
        if (filter == null)
            return;
        Map offsets = new HashMap();
        int offset = 0;
        for (Object o : source.getSymbols()) {
            Symbol field = (Symbol) o;
            offsets.put(field.getName(), Integer.valueOf(offset));
            offset += context.wordsFor(field.getType().getSizeIn(context, true));
        }
        Map pending = new HashMap();
        FilterNode node = new ExpressionCompiler(context, reporter).compile(filter, offsets, pending);
        if (node == null || node == FieldSolver.NO_SOLUTION)
            return;
        KeyEncoder encoder = new KeyEncoder();
        try {
            encoder.accept(node);
        } catch (LayoutException e) {
            reporter.reportLimit(source.getName(), source.getLocation());
            return;
        }
        PriceLevel feed = (PriceLevel) feedOfFrame.get(frame);
        resolutions.add(new FieldResolution(feed.getId(), feed.getId(), source, encoder,
                FieldSolver.passCombinations(node), pending));
    }

    /**
     * The decoder's image: a directory of {@value #MAX_DECODERS} entries of
     * {@value #DIRECTORY_ENTRY} bytes (template id (32 bits), feed (8), feed of the instruments
     * (8), first instruction (16)), then the instructions, {@value #INSTRUCTION_SIZE} bytes
     * each: header ({@link MicrocodeLayout#HEADER_BYTES} bytes) and body
     * ({@link MicrocodeLayout#OB_BYTES} bytes).
     */
    byte[] build() {
        assert frames.size() <= MAX_DECODERS;
        int count = 0;
        for (Object o : layouts)
            count += ((LayoutContext) o).states.size();
        int base = MAX_DECODERS * DIRECTORY_ENTRY;
        ByteBuffer image = BufferUtil.allocateBuffer(base + INSTRUCTION_SIZE * count);
        int next = 0;
        for (int i = 0; i < frames.size(); i++) {
            FrameBuilder frame = (FrameBuilder) frames.get(i);
            LayoutContext layout = (LayoutContext) layouts.get(i);
            Integer identity = (Integer) identityOfFrame.get(frame);
            image.putInt(i * DIRECTORY_ENTRY, ((FieldInfo) frame.block).getId().intValue());
            image.put(i * DIRECTORY_ENTRY + 4, (byte) ((PriceLevel) feedOfFrame.get(frame)).getId());
            image.put(i * DIRECTORY_ENTRY + 5, (byte) (identity != null ? identity.intValue() : 0));
            image.putShort(i * DIRECTORY_ENTRY + 6, (short) next);
            for (Object o : layout.states) {
                NodeState state = (NodeState) o;
                image.position(base + INSTRUCTION_SIZE * next);
                image.put(state.header);
                image.put(state.body);
                next++;
            }
        }
        return image.array();
    }
}
