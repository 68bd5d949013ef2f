package expr;

import app.workflow.FieldReferenceException;
import java.util.List;
import types.DataType;

/**
 * An ordered table of {@link Symbol}s with unique names.
 */
public interface SymbolTable {
    /** The name of the table; may be null. */
    String name();

    /** The type of the table as a whole. */
    DataType getType();

    int size();

    /** [Symbol] */
    List getSymbols();

    Symbol getSymbol(int index);

    /** Returns the symbol of the given name. */
    Symbol lookup(String name);

    boolean contains(String name);

    /** Adds a symbol of the given name and type. */
    Symbol declare(String name, DataType type);

    int indexOf(Symbol member) throws FieldReferenceException;

    /** Moves a symbol behind another one, or to the end if that is null. */
    void replace(Symbol toMove, Symbol insertAfter) throws FieldReferenceException;

    /** Moves a symbol to the given position. */
    void setSlot(Symbol symbol, int slot) throws FieldReferenceException;

    /** Moves a symbol in front of another one, or to the end if that is null. */
    void insertBefore(Symbol toMove, Symbol insertBefore) throws FieldReferenceException;

    /** Moves a symbol to the front. */
    void remove(Symbol symbol) throws FieldReferenceException;

    void clear();
}
