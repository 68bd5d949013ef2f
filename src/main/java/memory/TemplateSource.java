package memory;

import expr.Symbol;
import types.DataType;
import types.TypeContext;

/**
 * The memory layout of the target the templates are compiled for: the word size and alignment
 * ({@link TypeContext}), the integer types of the target, and the slots values are stored in.
 */
public interface TemplateSource extends TypeContext {
    /** The size of a page of constant storage, to which constant values are aligned. */
    int getAlignment();

    /** The type of {@code int}: the signed integer type of the target. */
    DataType intType();

    /** The type of {@code uint}: the unsigned integer type of the target. */
    DataType uintType();

    /** The type of {@code decimal}. */
    DataType getDecimalType();

    /** The integer type that fills one word. */
    DataType baseType();

    /** The size of the template storage, in bytes. */
    int size();

    /** The number of words the given number of bytes takes. */
    int fit(int bytes);

    /** The number of storage units the given number of elements takes, packed or aligned. */
    int count(int elements, boolean aligned);

    /** The position of a member in the storage of its table. */
    int indexOf(Symbol member);

    /** The address of the given byte offset, packed or aligned. */
    int offsetOf(int byteOffset, boolean aligned);

    /** The code of a length of the given number of bytes in an instruction. */
    int lengthCode(int bytes);

    /** The slot of a value of the given size, packed or aligned. */
    int lookupSlot(int size, boolean aligned);

    /** Allocates a new slot of the given size and returns it. */
    int allocateSlot(int size);
}
