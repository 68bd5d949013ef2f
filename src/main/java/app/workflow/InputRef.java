package app.workflow;

import expr.Symbol;

/**
 * Visitable symbol referring to an input of an {@link ArrayNode}.
 */
public interface InputRef extends Visitable, Symbol {
}
