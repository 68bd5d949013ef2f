package expr;

import types.DataType;

/**
 * A named, typed member of a {@link SymbolTable}.
 */
public interface Symbol extends Annotated {
    /** Short name, e.g. "field". */
    String getName();

    /** Name qualified by the owner's name, e.g. "table.field". */
    String getQualifiedName();

    DataType getType();

    void setType(DataType type);

    /** The table the symbol is a member of. */
    SymbolTable getOwner();

    /** The position of the symbol in its table. */
    int getIndex();

    int getFlags();

    void setFlags(int flags);

    /** Whether the symbol is hidden: its name starts with "$". */
    boolean isHidden();
}
