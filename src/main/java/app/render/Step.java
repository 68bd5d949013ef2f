/*
 * Contract for a step that creates a symbol table, creates named values of a collection type in
 * it, and runs the table with the parse context.
 */
package app.render;

import errors.LoadException;
import expr.SymbolTable;
import expr.Symbol;
import types.CollectionType;

interface Step {
    SymbolTable create(ParseContext context);
    void run(SymbolTable holder, ParseContext context) throws LoadException;
    Symbol evaluate(SymbolTable holder, String name, CollectionType type, ParseContext context)
        throws LoadException;
}
