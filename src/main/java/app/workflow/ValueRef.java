package app.workflow;

import expr.Symbol;

/**
 * Visitable symbol referring to a variable of a {@link ListableFlow}.
 */
public interface ValueRef extends Visitable, Symbol {
}
