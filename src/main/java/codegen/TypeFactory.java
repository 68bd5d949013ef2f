package codegen;

import app.workflow.FlowElement;
import expr.Expression;
import expr.Symbol;
import expr.SymbolTable;
import memory.TemplateSource;
import types.ArrayType;
import types.CollectionType;
import types.DataType;
import types.TypeContext;

/**
 * Sizes and storage types of the target, as the lowering needs them:
 * data is stored in blocks of one machine word.
 */
public class TypeFactory implements TypeContext {

    private final TemplateSource layout;

    public TypeFactory(TemplateSource layout) {
        this.layout = layout;
    }

    @Override
    public int alignTo(int size) {
        return layout.alignTo(size);
    }

    @Override
    public int sizeOf(SymbolTable symbolTable, boolean aligned) {
        return layout.sizeOf(symbolTable, aligned);
    }

    @Override
    public int wordSize() {
        return layout.wordSize();
    }

    /** Bytes in one block of stored data: one word. */
    public int blockSize() {
        return wordSize();
    }

    /** The integer type that fills one word. */
    public DataType getWordType() {
        return intType(wordSize());
    }

    /** The integer type of the given number of bytes (1, 2, 4; else 8). */
    public static DataType intType(int bytes) {
        switch (bytes) {
            case 1:
                return DataType.INT8_TYPE;
            case 2:
                return DataType.INT16_TYPE;
            case 4:
                return DataType.INT32_TYPE;
            default:
                return DataType.INT64_TYPE;
        }
    }

    /** Words needed to hold the given number of bytes. */
    public int countFor(int bytes) {
        return (bytes + wordSize() - 1) / wordSize();
    }

    /** Blocks in a message of the given size, a whole number of blocks. */
    public int lengthFor(int bytes) {
        assert bytes % blockSize() == 0;
        return bytes / blockSize();
    }

    /** Bytes the value takes in storage. */
    public int capacityOf(Expression value, boolean aligned) {
        return value.getType().getSizeIn(this, aligned);
    }

    /** The type a value of the element is stored as: one word when aligned, else the element's own type. */
    public DataType typeOf(FlowElement element, boolean aligned) {
        return aligned ? getWordType() : element.getType();
    }

    /** Storage length of a text field of the given maximal length. */
    public int lengthOf(int maxLength) {
        return alignTo(maxLength);
    }

    /**
     * Collections are stored as arrays of their maximal size; with connected,
     * collections nested in the elements are converted as well.
     */
    public DataType convert(DataType type, boolean connected) {
        CollectionType collection = (CollectionType) type;
        DataType element = collection.getElement();
        if (connected && element.isCollection()) {
            element = convert(element, true);
        }
        return new ArrayType(element, collection.getMaxCount());
    }

    /** Whether the element holds a collection that has to be converted. */
    public boolean supports(FlowElement element) {
        for (Symbol column : (Iterable<Symbol>) element.getColumns()) {
            if (column.getType().isCollection()) {
                return true;
            }
        }
        return false;
    }
}
