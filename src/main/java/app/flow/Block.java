package app.flow;

/**
 * A predicate node of a flow graph: a conditional or a loop owning the nodes
 * of its then-clause (the loop body) and of its else-clause.
 */
public interface Block extends Instruction
{
  BlockKind getBlockKind();
}
