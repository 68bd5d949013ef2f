/*
 * Context passed to getSizeIn; EnumType forwards it to its base type.
 */
package types;

import expr.SymbolTable;

public interface TypeContext {
    public int alignTo(int size);

    public int sizeOf(SymbolTable symbolTable, boolean aligned);

    public int wordSize();
}
