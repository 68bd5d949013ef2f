package alloc;

/**
 * A run of words of a register block that a value is written to: the block's field, the offset
 * of the first word and the number of words.
 */
public interface FieldRange {
    int getField();

    int getOffset();

    int getCount();
}
