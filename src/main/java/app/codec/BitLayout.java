package app.codec;

import app.workflow.FlowElement;
import app.workflow.ValueSource;
import expr.Symbol;
import expr.SymbolTable;
import types.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * The memory layout of StreamBox: 64-bit words, tuples of 256-bit words, and the sizes of its
 * tables.
 */
public class BitLayout implements FontContext
{
    /** Bytes of a word. */
    static final int WORD = 8;

    /** Bytes of a tuple word. */
    static final int LINE = 32;

    /** Binary layouts and the bytes of the header of each. */
    static final int LAYOUTS = 15;
    static final int LAYOUT_HEADER = 32;

    /** FIX templates: bytes of a slot; rows and columns of a template's field table. */
    static final int TEMPLATE_SLOT = 64;
    static final int TEMPLATE_ROWS = 4;
    static final int TEMPLATE_COLUMNS = 8;

    public BitLayout()
    {
    }

    @Override
    public int alignTo(int size)
    {
        return (size + WORD - 1) / WORD * WORD;
    }

    @Override
    public int sizeOf(SymbolTable table, boolean aligned)
    {
        int size = 0;
        for (Object o : table.getSymbols())
        {
            int bytes = ((Symbol) o).getType().getSizeIn(this, aligned);
            size += aligned ? alignTo(bytes) : bytes;
        }
        return size;
    }

    @Override
    public int wordSize()
    {
        return WORD;
    }

    @Override
    public int getAlignment()
    {
        return WORD;
    }

    @Override
    public DataType intType()
    {
        return DataType.INT64_TYPE;
    }

    @Override
    public DataType uintType()
    {
        return DataType.UINT64_TYPE;
    }

    @Override
    public DataType getDecimalType()
    {
        return DataType.MONEY_TYPE;
    }

    /** Type of an ALU word. */
    @Override
    public DataType baseType()
    {
        return DataType.INT64_TYPE;
    }

    /** Bytes of a value of a hash table: a tuple word. */
    @Override
    public int size()
    {
        return LINE;
    }

    /** Words that hold {@code bytes} bytes. */
    @Override
    public int fit(int bytes)
    {
        return wordsFor(bytes);
    }

    /** Words that hold {@code elements} bytes; aligned, a power of two of them. */
    @Override
    public int count(int elements, boolean aligned)
    {
        int words = wordsFor(elements);
        return aligned ? roundSize(words, true) : words;
    }

    /** Word of the member in its table's tuple. */
    @Override
    public int indexOf(Symbol member)
    {
        return getFieldOffset(member) / (8 * WORD);
    }

    /** Word that holds byte {@code byteOffset}; aligned, the first word after it. */
    @Override
    public int offsetOf(int byteOffset, boolean aligned)
    {
        return aligned ? wordsFor(byteOffset) : byteOffset / WORD;
    }

    /**
     * Code of a length of 1 to {@value #WORD} bytes: the 16-bit units it takes, 1 to 4. A string
     * operand carries the code less one in the two low bits of its mid field (InstructionResolver).
     */
    @Override
    public int lengthCode(int bytes)
    {
        assert bytes > 0 && bytes <= WORD : bytes;
        return (bytes + 1) / 2;
    }

    /** Slots of a value of {@code size} bytes. */
    @Override
    public int lookupSlot(int size, boolean aligned)
    {
        return slotCount(aligned ? alignTo(size) : size);
    }

    @Override
    public int allocateSlot(int size)
    {
        return lookupSlot(size, true);
    }

    @Override
    public int getWordSize()
    {
        return WORD;
    }

    @Override
    public int wordsFor(int bytes)
    {
        return (bytes + WORD - 1) / WORD;
    }

    @Override
    public int alignSize(int bytes)
    {
        return alignTo(bytes);
    }

    @Override
    public int alignedLength(int bytes)
    {
        return alignTo(bytes);
    }

    @Override
    public int slotCount(int bytes)
    {
        return Math.max(1, wordsFor(bytes));
    }

    @Override
    public int roundSize(int rows, boolean allocated)
    {
        if (!allocated)
            return (rows + 3) & ~3;
        return rows <= 1 ? 1 : Integer.highestOneBit(rows - 1) << 1;
    }

    @Override
    public int getFieldSize(FlowElement element, boolean aligned)
    {
        return (sizeOf(element, aligned) + LINE - 1) / LINE;
    }

    @Override
    public int getSourceId(ValueSource source, boolean aligned)
    {
        return getFieldSize(source, aligned);
    }

    @Override
    public int getFieldOffset(Symbol field)
    {
        SymbolTable owner = field.getOwner();
        int bytes = 0;
        for (int i = 0; i < field.getIndex(); i++)
            bytes += alignTo(owner.getSymbol(i).getType().getSizeIn(this, true));
        return 8 * bytes;
    }

    @Override
    public int getBaseOffset()
    {
        return 1;
    }

    @Override
    public int getEntryCount()
    {
        return LAYOUTS;
    }

    @Override
    public int getEntrySize()
    {
        return LAYOUT_HEADER;
    }

    @Override
    public int getStride()
    {
        return TEMPLATE_SLOT;
    }

    @Override
    public int getRows()
    {
        return TEMPLATE_ROWS;
    }

    @Override
    public int getColumns()
    {
        return TEMPLATE_COLUMNS;
    }

    @Override
    public int allocate(int bytes, boolean pow2)
    {
        int slots = Math.max(1, (bytes + TEMPLATE_SLOT - 1) / TEMPLATE_SLOT);
        return pow2 ? roundSize(slots, true) : slots;
    }

    @Override
    public int getMaxBufferSize()
    {
        return LINE;
    }

    @Override
    public DataType getDataType()
    {
        return DataType.INT64_TYPE;
    }

    @Override
    public Symbol createSymbol(FlowElement element, int index)
    {
        return element.declare("$" + index, getDataType());
    }

    @Override
    public int getNodeIndex(FlowElement element)
    {
        List elements = new ArrayList(element.getHost().getElements());
        return elements.indexOf(element);
    }
}
