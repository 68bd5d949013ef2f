package app.codec;

/**
 * Layout of a stream record: the fields of {@link TupleRecord#getBuffer()}.
 */
final class TupleFields
{
    /** Stream flags: bit 0 output, 1 order-book feed, 2 wire, 3 PCIe, 4 FIX template. */
    static final ByteFieldType FLAGS = new ByteFieldType(0, "flags");
    /** Size of the input tuple, in 256-bit words. */
    static final ByteFieldType IN_SIZE = new ByteFieldType(FLAGS, "in tuple size");
    /** Size of the output tuple, in 256-bit words. */
    static final ByteFieldType OUT_SIZE = new ByteFieldType(IN_SIZE, "out tuple size");
    /** Slot of the FIX template in the template pool. */
    static final ByteFieldType FIX_TEMPLATE = new ByteFieldType(OUT_SIZE, "fix template");
    static final ShortFieldType ID = new ShortFieldType(FIX_TEMPLATE, "id");
    static final ShortFieldType NEXT_SIBLING = new ShortFieldType(ID, "next sibling");
    static final ShortFieldType NEXT_CASE = new ShortFieldType(NEXT_SIBLING, "next case");
    static final ShortFieldType PASS_THROUGH = new ShortFieldType(NEXT_CASE, "pass through");
    static final ShortFieldType TARGET = new ShortFieldType(PASS_THROUGH, "target");
    static final ShortFieldType SOCKET = new ShortFieldType(TARGET, "socket");
    /** Address of the stream's ALU microcode (of the first register set; the others follow). */
    static final ShortFieldType ALU = new ShortFieldType(SOCKET, "alu microcode");

    static final FieldType[] ALL = {
        FLAGS, IN_SIZE, OUT_SIZE, FIX_TEMPLATE, ID, NEXT_SIBLING, NEXT_CASE, PASS_THROUGH, TARGET, SOCKET, ALU
    };

    /** Bytes of a stream record. */
    static final int SIZE = 32;

    private TupleFields()
    {
    }
}
