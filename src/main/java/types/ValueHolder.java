/*
 * Interface for objects that expose a SymbolTable through getSymbolTable.
 */
package types;

import expr.SymbolTable;

public interface ValueHolder {
    public SymbolTable getSymbolTable();
}
