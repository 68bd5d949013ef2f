/*
 * Walks the members of a merge group and adds to the group's key set one AdapterKey for each value
 * source whose adapter uses FAST encoding. Compound nodes recurse into their arguments. An
 * argument already seen, compared by identity, is skipped, so a shared argument is collected once
 * per collector. Every visit returns false.
 */
package session;

import app.workflow.ArgumentedNode;
import app.workflow.DefaultVisitor;
import app.workflow.FlowElement;
import app.workflow.ValueSource;
import app.workflow.Visitable;
import collections.IdentityHashSet;

import java.util.Set;

class AdapterCollector extends DefaultVisitor {
  private final Set visited = new IdentityHashSet();

  public boolean collectAdapter(ValueSource valueNode, MergeGroup mg) {
    // only FAST adapters are collected, keyed by (adapter, message type)
    if (!AdapterMerger.isFastAdapter(valueNode.getSourceRef()))
      return false;//don't bother, at all

    // Equal keys collapse in the set, so keys ends up holding distinct (adapter, message type)
    // pairs.
    AdapterKey value = new AdapterKey(valueNode);
    mg.keys.add(value);
    return false;
  }

  protected boolean collectFromBlock(ArgumentedNode block, MergeGroup mg) {
    // visit each argument of the block once
    for (FlowElement node: (block.getArgumentNodes())) {
      if (!visited.contains(node)) {
        visit((Visitable) node, mg);
        visited.add(node);
      }
    }
    return false;
  }

  @Override
  protected boolean visitCompound(ArgumentedNode argumentedNode,Object o) {
    return collectFromBlock(argumentedNode,(MergeGroup)o);
  }

  @Override
  public boolean visit(ValueSource valueSource,Object o) {
    return collectAdapter(valueSource,(MergeGroup)o);
  }
}
