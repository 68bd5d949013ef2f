package app.codec;

import app.workflow.FlowElement;
import app.workflow.ValueSource;
import expr.Symbol;
import memory.TemplateSource;
import types.DataType;

/**
 * Sizes and layout numbers the codec tables are built from. LayoutTable places every entry past
 * getEntryCount() * getEntrySize() header bytes.
 */
public interface FontContext extends TemplateSource
{
    /** Bytes of a word of the ALU and of the decoded messages. */
    int getWordSize();

    /** Words that hold {@code bytes} bytes. */
    int wordsFor(int bytes);

    /** {@code bytes} rounded up to whole words. */
    int alignSize(int bytes);

    /** Length of a string constant of {@code bytes} bytes, rounded up to whole words. */
    int alignedLength(int bytes);

    /** Constant slots a value of {@code bytes} bytes takes. */
    int slotCount(int bytes);

    /**
     * Rows of a hash table asked for {@code rows} rows: a multiple of 4, or with
     * {@code allocated} the power of two it takes in memory.
     */
    int roundSize(int rows, boolean allocated);

    /** Size of a flow element's tuple, in 256-bit words. */
    int getFieldSize(FlowElement element, boolean aligned);

    /** Size of the tuple of the messages of {@code source}, in 256-bit words. */
    int getSourceId(ValueSource source, boolean aligned);

    /** Bit offset of a field in its message's tuple. */
    int getFieldOffset(Symbol field);

    /** First word of the fields of a decoded FIX message. */
    int getBaseOffset();

    /** Binary layouts: their number, and the bytes of the header of each. */
    int getEntryCount();

    /**
     * LayoutTable reads this and getEntryCount() on every addEntry, so both have to stay the same
     * for offsets to agree.
     */
    int getEntrySize();

    /** FIX templates: bytes of a slot, and the rows and columns of a template's field table. */
    int getStride();

    int getRows();

    int getColumns();

    /** Slots taken by {@code bytes} bytes; with {@code pow2}, a power of two of them. */
    int allocate(int bytes, boolean pow2);

    /** Bytes of a unit of the memory of the hash tables and buffers. */
    int getMaxBufferSize();

    /** Type of the words the error handlers read. */
    DataType getDataType();

    /** The symbol of the {@code index}th word of a flow element's tuple. */
    Symbol createSymbol(FlowElement element, int index);

    /** Position of the element in its flow. */
    int getNodeIndex(FlowElement element);
}
