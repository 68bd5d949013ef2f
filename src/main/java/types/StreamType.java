package types;

import app.workflow.NodeType;
import expr.SymbolTable;
import expr.Value;

/**
 * The type of a stream of events coming from a node of the given kind, with the given signature.
 * A stream type without kind or signature matches streams of any kind or signature.
 */
public final class StreamType extends DataType implements ValueHolder {
    /** Matches every stream. */
    public static final StreamType ANY_STREAM = new StreamType(null, null);

    /** Matches the stream of any timer. */
    public static final StreamType TIMER = new StreamType(NodeType.TIMER, null);

    /** Matches the stream of any input. */
    public static final StreamType INPUT = new StreamType(NodeType.INPUT, null);

    private final NodeType streamKind;

    private final SymbolTable signature;

    private StreamType(NodeType streamKind, SymbolTable signature) {
        super(TypeKind.STREAM);
        this.streamKind = streamKind;
        this.signature = signature;
    }

    /**
     * Returns the type of the stream of a node.
     */
    public static StreamType of(NodeType streamKind, SymbolTable signature) {
        return new StreamType(streamKind, signature);
    }

    public NodeType getStreamKind() {
        return streamKind;
    }

    public SymbolTable getSignature() {
        return signature;
    }

    /** The fields of the stream, which {@code stream.field} names. */
    public SymbolTable getSymbolTable() {
        return signature;
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return signature == null ? 0 : tc.sizeOf(signature, aligned);
    }

    public String getName() {
        return streamKind == null ? super.getName() : super.getName() + "<" + streamKind.name().toLowerCase() + ">";
    }
}
