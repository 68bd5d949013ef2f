package app.flow;

import alloc.SliceException;

import expr.Node2;

/**
 * Estimates what a statement costs once compiled.
 */
public interface Evaluator
{
    /** Returns the number of instructions the tree compiles to. */
    int countInstructions(Node2 tree) throws SliceException;

    /** Returns the cost of a statement: the number of its instructions. */
    default int costOf(Node2 tree) throws SliceException {
        return countInstructions(tree);
    }
}
