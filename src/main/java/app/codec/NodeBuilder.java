/*
 * Walks flow elements and creates each one's compile-time record in CompileState. It recurses
 * through lookupBinding, so the records an element needs ids from exist before its own record is
 * wired. Plain nodes go through buildNode, which takes next-sibling and pass-through ids from the
 * first later operand in the dependency list and sets the tuple sizes. Section items go through
 * buildItem, which also sets the next-case id. Processor, end, load, call and store visits append
 * their value compiler to state.pending, and every visit returns false.
 */
package app.codec;

import app.workflow.ArgumentedNode;
import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.ChildHolder;
import app.workflow.DefaultVisitor;
import app.workflow.EndNode;
import app.workflow.ExtendedNode;
import app.workflow.FlowElement;
import app.workflow.FlowItem;
import app.workflow.FlowItemNode;
import app.workflow.LinkedFlowNode;
import app.workflow.Module;
import app.workflow.ProcessorNode;
import app.workflow.ScalarVariable;
import app.workflow.SourceNode;
import app.workflow.TaskNode;
import app.workflow.TerminalNode;
import app.workflow.Visitable;
import app.workflow.ValueSource;
import collections.ObjectArrayList;
import compiler.TimeUnits;
import session2.EncodingType;
import session2.Endpoint;
import session2.Session;
import session2.SessionConfig;

import java.util.ArrayList;
import java.util.List;

/**
  * Creates the compile-time record of each flow element and links it to the
  * records that follow it.
  */

class NodeBuilder extends DefaultVisitor {

  /**
   * With items [a,b,c] and default d, a takes b's id and c takes d's id. Without a default, c
   * takes its own next-sibling id, and d also takes its next-sibling id. rank is false, so
   * propagateBinding does the value linking instead.
   */
  private TupleRecord buildItem(FlowItem elem, CompileState state) {
    TupleRecord wrapper = buildNode(elem, /*rank*/false, state);
    if (elem != elem.getSection().getDefaultItem()) {

      List section = elem.getSection().getItems();
      // If elem were missing from its section, indexOf gives -1 and the index becomes 0, which the
      // assertion rejects.
      int index = section.indexOf(elem) + 1;
      assert index != 0;
      if (index < section.size()) { // next item
        FlowElement next = (FlowElement)section.get(index);
        DeltaRow binding = lookupBinding(next, state);
        wrapper.setNextCaseId(binding.getId());
      } else { // last item
        FlowItem overlay = elem.getSection().getDefaultItem();
        if (overlay != null) {
          DeltaRow binding = lookupBinding(overlay, state);
          wrapper.setNextCaseId(binding.getId());
        } else {
          wrapper.setNextCaseId(wrapper.getNextSiblingId());
        }
      }
    } else { // the default item: after it, what follows the section
      wrapper.setNextCaseId(wrapper.getNextSiblingId());
    }
    propagateBinding(elem, wrapper, state);
    return wrapper;
  }

  private TupleRecord buildNode(LinkedFlowNode elem, boolean rank, CompileState state) {
    TupleRecord wrapper = state.createNode(elem);
    List deps = collectDependencies(elem);
    if (!deps.isEmpty()) {
      int index = deps.indexOf(elem);
      assert index != -1;
      // Only operands after elem in the dependency list can become its sibling.
      if (index+1 < deps.size()) { // has sibling
        FlowElement first = state.findFirstOperand(deps,index+1);
        if (first != null) {
          int siblId = lookupBinding(first, state).getId();
          DeltaRow binding = lookupBinding(elem.getValue(), state);
          // The sibling is set when the value is a ValueSource or ScalarVariable. Otherwise it is
          // set only when the value's record does not already lead to the sibling: its next id
          // differs, and either its linked id differs or the record is linked to itself.
          if ((elem.getValue() instanceof ValueSource) ||
              (elem.getValue() instanceof ScalarVariable) ||
              ((binding.getNextId() != siblId) &&
               (binding.getLinkedId() != siblId || binding.getId() == binding.getLinkedId()))) {
            wrapper.setNextSiblingId(siblId);
            wrapper.setPassThroughId(siblId);
          }
        }
      }
    }
    // Only the first qualifying operand of a ranked node gets the value's record linked to it.
    if (rank && (state.findFirstOperand(deps,0) == elem)) {
      lookupBinding(elem.getValue(), state).link(wrapper);
    }
    // The input tuple size comes from the value read, and the output size comes from the node
    // itself.
    wrapper.setInTupleSize(TemplateCompiler.calcTupleSize(elem.getValue(), state));
    wrapper.setOutTupleSize(TemplateCompiler.calcTupleSize(elem, state));
    return wrapper;
  }

  /**
   * An ArrayNode is expanded recursively into its argument nodes. Any other element adds its
   * children but not itself, skipping duplicates. For example, X with children [p,q] and Y with
   * children [q,r] give [p,q,r].
   */
  private void collectOperands(FlowElement elem, List list) {
    // get a flattened list of operand references
    if (elem instanceof ArrayNode) {
      FlowElement[] elements = ((ArrayNode) elem).getArgumentNodes();
      for (int ii = 0; ii < elements.length; ii++) {
        collectOperands(elements[ii], list);
      }
    } else if (!list.contains(elem)) {
      List childs = elem.getChildren(true);
      for (ArgumentedNode chld : (List<ArgumentedNode>) childs) {
        if (!list.contains(chld))
          list.add(chld);
      }
    }
  }

  private List collectDependencies(LinkedFlowNode elem) {
    List list = new ObjectArrayList(FlowElement.class, 5);
    FlowElement value = elem.getValue();
    collectOperands(value, list);
    // Other items of the same section are dropped so they never serve as siblings. ii advances
    // only when nothing is removed, because a removal shifts the next entry into position ii.
    if (elem instanceof FlowItem) { // drop the other items of the same section
      FlowItem item = (FlowItem) elem;
      for (int ii = 0; ii < list.size(); ) {
        FlowElement node = (FlowElement)list.get(ii);
        if ((node != elem) && (node instanceof FlowItem)) {
          if (item.getSection() == ((FlowItem) node).getSection()) {
            list.remove(ii);
          } else
            ii++;
        } else
          ii++;
      }
    }
    return list;
  }

  private DeltaRow lookupBinding(FlowElement elem, CompileState state) {
    DeltaRow binding = state.getBinding(elem);
    // A missing record is built by visiting the element with this builder, so visit order does not
    // matter. Elements whose visit creates nothing, such as a Module, TaskNode, ChildHolder or
    // childless ScalarVariable, fail the assertion.
    if (binding == null) {
      visit((Visitable) elem, (Object) state);
      binding = state.getBinding(elem);
    }
    assert binding != null;
    return binding;
  }

  /** The record of {@code elem}, created when it has none yet. */
  static DeltaRow evaluate(NodeBuilder builder, FlowElement elem, CompileState state) throws FontException {
    return builder.lookupBinding(elem, state);
  }

  private void propagateBinding(FlowItem item, DeltaRow binding, CompileState state) {
    List section = item.getSection().getItems();
    assert (!section.isEmpty() || (item == item.getSection().getDefaultItem()));
    // Linking happens only for the first item of a section, or a default item of an empty section,
    // and only when that item is the first qualifying operand of its dependencies.
    if (section.isEmpty() || section.indexOf(item) == 0) {
      if (state.findFirstOperand(collectDependencies(item),0) == item)
        lookupBinding(item.getValue(), state).link(binding);
    }
  }

  //--------------------------------------------------------------------------

  public boolean visitLabel(ProcessorNode elem, CompileState state) {
    assert (elem.getState() == null);
    TupleRecord wrapper = buildNode(elem, /*rank*/true, state);
    state.pending.add(new StreamCompiler(elem, wrapper));
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean visitCheck(ExtendedNode elem, CompileState state) {
    state.createWNode(elem);
    FlowElement value = elem.getOrders();
    if (!(value instanceof ValueSource)) {
      TupleRecord binding = (TupleRecord)lookupBinding(value, state);
      // A non-source order element gets flag 1 on its record. A ValueSource in that place must use
      // FAST encoding.
      binding.enableFlag(1);
    } else {
      assert (((ValueSource) value).getSourceRef().getEncoding() ==
        EncodingType.FAST);
    }
    return false;
  }

  public boolean visitAssign(SourceNode elem, CompileState state) {
    state.createXNode(elem);

    List children = elem.getChildren(true);
    if (!children.isEmpty()) {
      FlowElement value = elem.getTarget();
      if (value != null) {
        // link the target's record to the record of the first child
        DeltaRow binding = lookupBinding(value, state);
        // The target must not be linked yet, and its first child must not be another SourceNode.
        assert (binding.getLinkedId() == 0);
        assert (!children.isEmpty());
        assert (!(children.get(0) instanceof SourceNode));
        binding.link(lookupBinding((FlowElement)children.get(0), state));
      }
    }
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean visitCall(TerminalNode elem, CompileState state) {
    TupleRecord wrapper = buildItem(elem, state);
    state.pending.add(new InitialValueCompiler(elem, wrapper));
    return false;
  }

  public boolean visitAggregate(ArrayNode elem, CompileState state) {
    List bindings = new ArrayList();
    FlowElement[] elements = elem.getArgumentNodes();
    // Argument records are created in argument order before the composite, which receives them in
    // that order.
    for (int ii = 0; ii < elements.length; ii++) {
      bindings.add(lookupBinding(elements[ii], state));
    }
    state.createAggregateNode(elem, bindings);
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean visitNop(ChildHolder bb, CompileState state) {
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean visitLoad(BodyNode elem, CompileState state) {
    TupleRecord wrapper = buildNode(elem, true, state);
    state.pending.add(new ConstantValueCompiler(elem, wrapper));
    return false;
  }

  public boolean visitStore(FlowItemNode elem, CompileState state) {
    TupleRecord wrapper = buildItem(elem, state);
    // After buildItem, both ids are overwritten with the next-case id, so a store item goes on to
    // the next case on either path.
    wrapper.setNextSiblingId(wrapper.getNextCaseId());
    wrapper.setPassThroughId(wrapper.getNextCaseId());
    state.pending.add(new OptionalValueCompiler(elem, wrapper));
    return false;
  }

  public boolean visitArith(ValueSource elem, CompileState state) {

    NodeWrapper wrapper = state.createArithNode(elem);

    Session adapter = elem.getSourceRef();
    SessionConfig def = adapter.getConfig();
    // FAST only encodes the record. TWIME, BIN and FIX store the byte count their writer returns
    // as the socket id of each endpoint, and BIN does nothing when there is no config. Other
    // encodings only get the wrapper.
    switch (adapter.getEncoding()) {
      case FAST:
        RecordEncoder encoder =
          new RecordEncoder(state);
        encoder.encodeRecord(elem, wrapper);
        break;
      case TWIME:
        SchemaFieldWriter encoder2 =
          new SchemaFieldWriter(state);
        int bytesUsedTW = encoder2.writeSchemaFields(elem, wrapper);

        for (Endpoint val: (List<Endpoint>) def.getEndpoints()) {
          state.typeTable.setSocketId(val, bytesUsedTW);
        }
        break;
      case BIN: {
        if (def != null) {
          ScratchSizer encoder3 =
          new ScratchSizer(state);
          int bytesUsed2 = encoder3.computeBlockIndex(elem, wrapper);

          for (Endpoint val: (List<Endpoint>) def.getEndpoints()) {
            state.typeTable.setSocketId(val, bytesUsed2);
          }
        }
        break;
      }
      case FIX:
        assert (def != null);
        OffsetAssigner encoder4 =
          new OffsetAssigner(state);
        int bytesUsed3 = encoder4.computeSize(elem, wrapper);

        for (Endpoint val: (List<Endpoint>) def.getEndpoints()) {
          state.typeTable.setSocketId(val, bytesUsed3);
        }
        break;
    }
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean visitGoto(TaskNode elem, CompileState state) {
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean visitStatement(EndNode elem, CompileState state) {
    TupleRecord wrapper = buildNode(elem, true, state);
    state.pending.add(new StreamCompiler(elem, wrapper));
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean visitEmptyNode(Module elem, CompileState state) {
    //nop
    return false;
  }

  //--------------------------------------------------------------------------

  public boolean visitPhiNode(ScalarVariable elem, CompileState state) {
    List list = elem.getChildren(true);
    // A variable with no children gets no record. Its start and end are the value masked by
    // TimeUnits.MASK, and end is 0 when the variable is not set.
    if (!list.isEmpty()) {
      PlaceholderTable wrapper = state.createPhi(elem);
      wrapper.setStart(elem.getValue() & TimeUnits.MASK.toLong());
      wrapper.setEnd(elem.isSet() ? elem.getValue() & TimeUnits.MASK.toLong() : 0L);
    }
    return false;
  }

  //--------------------------------------------------------------------------

  @Override
  public boolean visit(ScalarVariable elem, Object arg) {
    return visitPhiNode(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(Module elem, Object arg) {
    return visitEmptyNode(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(EndNode elem, Object arg) {
    return visitStatement(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(TaskNode elem, Object arg) {
    return visitGoto(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(ValueSource elem, Object arg) {
    return visitArith(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(FlowItemNode elem, Object arg) {
    return visitStore(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(BodyNode elem, Object arg) {
    return visitLoad(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(ChildHolder elem, Object arg) {
    return visitNop(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(ArrayNode elem, Object arg) {
    return visitAggregate(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(TerminalNode elem, Object arg) {
    return visitCall(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(SourceNode elem, Object arg) {
    return visitAssign(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(ExtendedNode elem, Object arg) {
    return visitCheck(elem, (CompileState) arg);
  }

  @Override
  public boolean visit(ProcessorNode elem, Object arg) {
    return visitLabel(elem, (CompileState) arg);
  }
}
