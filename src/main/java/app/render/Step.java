package app.render;

import errors.LoadException;
import expr.Signature;
import expr.Symbol;
import types.CollectionType;

interface Step {
    Signature create(ParseContext context);
    void run(Signature holder, ParseContext context) throws LoadException;
    Symbol evaluate(Signature holder, String name, CollectionType type, ParseContext context)
        throws LoadException;
}
