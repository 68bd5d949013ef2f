/*
 * Rewrites nodes that use a merge group's shared symbol so that they refer to the per-key frames
 * built for the group. cachedKeys gathers, for a node and its arguments, the frames mapped to each
 * value source's AdapterKey. namesFor turns those frames into caller constants, and both results
 * are cached per node in the group. The visit callbacks hand these constants to ValueReplacer in
 * place of the shared symbol's caller, and extended nodes receive the frames themselves.
 */
package session;

import app.workflow.ArgumentedNode;
import app.workflow.BodyHolder;
import app.workflow.CallFrame;
import app.workflow.ContainerNode;
import app.workflow.DefaultVisitor;
import app.workflow.DuplicateEntryException;
import app.workflow.ElementList;
import app.workflow.ExtendedNode;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.ItemRef;
import app.workflow.ParseException2;
import app.workflow.SourceType;
import app.workflow.ValueSource;
import codegen.CompilerContext;
import expr.Expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MergeRewriter extends DefaultVisitor {
  private final ValueReplacer valueReplacer;
  MergeRewriter(CompilerContext context) {
    valueReplacer = new ValueReplacer (context.getEvaluator ());
  }

  /**
   * Value sources add the frames mapped to their key, argumented nodes recurse into each argument,
   * and other nodes add nothing; keyToRefs must be non-null.
   */
  private
  void collectKeys(FlowElement node, MergeGroup mg, List names) {
    if (node instanceof ValueSource) {
      AdapterKey key = new AdapterKey ((ValueSource) node);
      // A key absent from keyToRefs yields null and contributes no frames.
      List pertinent = (List) mg.keyToRefs.get (key);
      if (pertinent != null)
        names.addAll (pertinent);
    } else if (node instanceof ArgumentedNode) {
      for (FlowElement arg: ((ArgumentedNode)node).getArgumentNodes ())
        collectKeys (arg, mg, names);
    }
  }

  /**
   * Returns a list of names for the given node
   * @param node
   * @return
   */
  private
  List namesFor(FlowElement node, MergeGroup mg) {
    List _names = (List) mg.namesByNode.get (node);
    // Cached by node, so a repeat call returns the same list even if keyToRefs has since changed.
    if (_names == null) {
      List members = cachedKeys (node, mg);
      int size = members.size ();
      _names = new ArrayList (size);
      for (Iterator i=members.iterator (); i.hasNext(); )
        _names.add (((CallFrame)i.next ()).getCaller ());
      mg.namesByNode.put (node, _names);
    }
    return _names;
  }

  private
  List cachedKeys(FlowElement node, MergeGroup mg) {
    List members = (List) mg.membersByNode.get (node);
    if (members == null) {
      mg.membersByNode.put (node, members = new ArrayList());
      collectKeys (node, mg, members);
    }
    return members;
  }

  void renameGroup(FlowHost self, MergeGroup mg) {
    // Called to fill the group's per-node caches starting from the root.
    namesFor (self.getRootNode (), mg);

    try {
      self.rename (mg.symbol.name ());
    } catch (ParseException2 parseException) {
      assert false : parseException;
    }
  }

  public
  boolean processCall(ExtendedNode node, MergeGroup mg) {
    try {
      // Renames the node and then adds each cached frame; a ParseException2 is swallowed and skips
      // the remaining steps.
      node.setName (mg.symbol.name ());
      List cached_keys = cachedKeys ((FlowElement) node, mg);
    // we need to update these things now.
      for (Iterator i=cached_keys.iterator (); i.hasNext(); )
        node.addFrame ((CallFrame) i.next ());
    } catch (ParseException2 e) {
    } catch (DuplicateEntryException e) {
      // if dup entry is thrown here, we have a problem
      // base system is corrupted
      assert false : e;
    }
    return true;
  }

  public
  boolean processFieldAccess(ItemRef node, MergeGroup mg) {
    if (node.getExpression () != null) {
      // The result is stored back because replacing a comparison can produce a new expression.
      Expression expr = (Expression) valueReplacer.replaceIn(node.getExpression(), new ReplacementSpec(mg.symbol.getCaller(),namesFor((FlowElement) node.getSourceNode(), mg)));
      // so we have to see which one of the names is equal to our expression - if it is, then we have to replace the symbol with
      // with a dispatcher for the names that are valid.
      node.setExpression (expr);
    }
    return false;
  }

  public
  boolean processInvoke(ValueSource node, MergeGroup mg) {
    SourceType st = node.getSourceType ();
    // Sources with no type, or no type argument, are left unchanged.
    if (st != null && st.getArgument () != null) {
      Expression arg = st.getArgument ();
      valueReplacer.replaceIn (arg, new ReplacementSpec(mg.symbol.getCaller (), namesFor (node, mg)));
    }
    return false;
  }

  protected
  boolean processMethodRef(ContainerNode node, MergeGroup mg) {
    ElementList args = node.getElementList();
    if (args != null)
      valueReplacer.replaceIn (args, new ReplacementSpec(mg.symbol.getCaller(), namesFor (node, mg)));
    return true;
  }

  protected
  boolean processNewArray(BodyHolder o, MergeGroup mg) {
    o.setExpression (valueReplacer.replaceIn (o.getExpression(),new ReplacementSpec(mg.symbol.getCaller (),namesFor (o, mg))));
    return super.visitBodyHolder(o, mg);
  }

  /**
   * Each override forwards to a process method, casting its argument to MergeGroup; any other
   * argument type throws ClassCastException.
   */
  @Override
  protected boolean visitChild(ContainerNode containerNode,Object o) {
    return processMethodRef(containerNode,(MergeGroup)o);
  }

  @Override
  protected boolean visitBodyHolder(BodyHolder methodNode,Object o) {
    return processNewArray(methodNode,(MergeGroup)o);
  }

  @Override
  public boolean visit(ValueSource template,Object o) {
    return processInvoke(template,(MergeGroup)o);
  }

  @Override
  public boolean visit(ItemRef itemRef,Object o) {
    return processFieldAccess(itemRef,(MergeGroup)o);
  }

  @Override
  public boolean visit(ExtendedNode extendedNode,Object o) {
    return processCall(extendedNode,(MergeGroup)o);
  }
}
