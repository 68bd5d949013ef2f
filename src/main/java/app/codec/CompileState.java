/*
 * Holds the state of one flow compilation. It maps each flow element to the record NodeBuilder
 * creates for it, numbers ordinary node records by their position in the node list, and keeps
 * placeholder records in a separate bindings list. It also holds one register table per flag of
 * sequenceCounter. The constructor must finish before any record is created, because it puts the
 * entry record in slot 0 and loads the init adapter session. NodeBuilder calls the create methods
 * and getBinding while it visits elements, and appends stream compilers to pending.
 */
package app.codec;

import alloc.Environment;
import alloc.ProgramContext;
import app.diagnostics.MessageReporter;
import app.workflow.ArrayNode;
import app.workflow.CallFrame;
import app.workflow.ContainerNode;
import app.workflow.ErrorDetailException;
import app.workflow.ExtendedNode;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.Module;
import app.workflow.ScalarVariable;
import app.workflow.SourceNode;
import app.workflow.TerminalNode;
import app.workflow.ValidationException;
import app.workflow.ValueSource;
import expr.ExpressionBuilder;
import session2.EncodingType;
import session2.Session;
import session2.SessionConfig;

import model3.Timetable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

  /**
    * Maps each flow element to its compile-time record and holds the tables
    * shared while the flow is compiled.
    */

class CompileState {

  CompileState(FlowHost host,
               final FontContext options,
               final MessageReporter reporter) {
    try {
      // The handlers are found by fixed names. An ErrorDetailException is caught and only asserted
      // against, so initHandler and errorHandler keep their prior values when assertions are off.
      this.initHandler = (ContainerNode)host.findElement("$init");
      errorHandler = host.findElement("$errorHandler");
    } catch (ErrorDetailException exc) {
      assert (false);
    }

    this.nodeBuilder = new NodeBuilder();

    this.typeTable =
      new ConnectionTable(host);

    this.reporter = reporter;
    this.options = options;
    this.pending = new ArrayList(host.getElements().size());

    this.errorAdapter = new ErrorMapper(this, options, reporter);

    int nn = host.getElements().size();
    // The maps are sized at twice the element count, so with the default 0.75 load factor, 50
    // elements give capacity 100 and the maps do not rehash while every element gets an entry.
    this.nodeMap = new HashMap(nn*2);
    this.indexMap = new HashMap(nn*2);

    // slot 0 holds the entry node
    this.nodes = new ArrayList(nn);
    // The entry record takes id nodeCount(), which is 0 here because the list is still empty. Each
    // later createNode record therefore gets an id equal to its index in nodes: 1, 2, and so on.
    nodes.add(new TupleRecord(nodeCount()));

    // sequenceCounter is a field initializer, so it is already built when the constructor body
    // runs. Its flag count fixes how many register slots exist.
    this.registerSlots =
      new ArrayIndex[
        this.sequenceCounter.getFlags()];

    for (int ii = 0; ii < this.sequenceCounter.getFlags(); ii++) {
      this.registerSlots[ii] = new ArrayIndex(nn);
    }

    Collection callTable = host.getCallFrames();

    if (!callTable.isEmpty()) {

      // Each distinct call-frame result gets a dense index in first-seen order. Results A, B, A
      // map A to 0 and B to 1, and the second A is skipped.
      this.identityIndex = new IdentityHashMap(callTable.size());
      for (Iterator it = callTable.iterator(); it.hasNext(); ) {
        CallFrame info = (CallFrame)it.next();

        if (!identityIndex.containsKey(info.getResult()))
          this.identityIndex.put(info.getResult(),identityIndex.size());
      }

      this.rangeAnalyzer = new StorageAnalyzer();
      // A failed storage assignment is handed to the reporter, and construction carries on.
      if (!rangeAnalyzer.assign(callTable))
        reporter.assertIndexes(127,135);
      this.rangeBuilder = new FieldLayout2();
    } else {
      // Without call frames, identityIndex stays null and both range fields are null. createWNode
      // then passes a null analyzer to TableBinder.
      this.rangeAnalyzer = null;
      this.rangeBuilder = null;
    }

    try {
      this.adapterBody =
        host.loadDocument("$initAdapter");
      assert (adapterBody.getMessageSinks().isEmpty());
      assert (adapterBody.getEncoding() == EncodingType.CFG);

      SessionConfig def = this.adapterBody.getConfig();
      // A zero timeout is replaced before the config is bound, so the type table never sees 0.
      if (def.getTimeout() == 0)
        def.setTimeout(32768);

      assert (def.getEndpoints().size() == 1);
      // The adapter config must have exactly one endpoint. Binding it must give that endpoint id 0
      // and block start 0.
      this.typeTable.bindConfig(def, this.adapterBody.getEncoding());
      assert (this.typeTable.getId(def.getPrimaryEndpoint()) == 0);
      assert (this.typeTable.getBlockStart(def.getPrimaryEndpoint()) == 0);

    } catch (ValidationException exc) { assert false : exc;
    } catch (BufferOverflowException exc) { assert false : exc; }
    assert (this.adapterBody != null);
  }

  /**
   * stop is a count, not an end index. Row ii of table is appended to slot start+ii, and the
   * positions returned by append are collected; for example, start 2 and stop 3 fill slots 2, 3
   * and 4 from rows 0 to 2.
   */
  int[] lookupRegisters(long[][] table, int start, int stop) {
    assert(table.length == stop);
    int[] written = new int[stop];
    for (int ii = 0, index = start; index < start + stop; index++, ii++) {
      written[ii] = registerSlots[index].append(table[ii]);
    }
    return written;
  }

  long trackValue(long kind) {
    return this.valueTracker.allocate(kind);
  }

  /**
   * createWNode, createXNode, createAggregateNode and createArithNode only enter their record in
   * nodeMap. None of these records is added to nodes or counted by totalNodeCount.
   */
  TableBinder createWNode(ExtendedNode elem) {
    TableBinder result = new TableBinder(elem,rangeAnalyzer);
    this.nodeMap.put(elem, result);
    return result;
  }

  TupleRecord createXNode(SourceNode elem) {
    StubTable result = new StubTable(elem.getName());
    nodeMap.put(elem, result);
    return result;
  }

  CompositeTable createAggregateNode(ArrayNode elem, List bindings) {
    // Aggregate ids are 200000 plus the current node count, so with 7 node records the id is
    // 200007. This keeps them apart from ordinary ids while fewer than 200000 node records exist.
    CompositeTable result = new CompositeTable(nextNodeId(), elem.getName(), bindings);
    this.nodeMap.put(elem, result);
    return result;
  }

  NodeWrapper createArithNode(ValueSource elem) {
    NodeWrapper result = new NodeWrapper(elem.getName());
    this.nodeMap.put(elem, result);
    return result;
  }

  /**
   * The id is the node count before the add, which equals the record's index in nodes.
   */
  TupleRecord createNode(FlowElement elem) {
    TupleRecord result =
      new TupleRecord(nodeCount(), elem.getName(),
        TemplateCompiler.isZeroWidth(elem));

    nodeMap.put(elem, result);
    this.nodes.add(result);
    return result;
  }

  PlaceholderTable createPhi(ScalarVariable elem) {
    // The bindings list is created on the first placeholder. Placeholder ids count from 0 in that
    // list, separately from node ids.
    if (this.bindings == null) {
      this.bindings = new ArrayList();
    }
    PlaceholderTable result =
      new PlaceholderTable(bindings.size(), elem.getName());
    this.nodeMap.put(elem, result);
    this.bindings.add(result);
    return result;
  }

  /**
   * Returns the first element at or after startIndex that is not a Module, ExtendedNode or
   * ValueSource. Returns null when no element qualifies.
   */
  FlowElement findFirstOperand(List data, int startIndex) {
    FlowElement next = null;
    for (int index = startIndex; index < data.size(); index++) {
      FlowElement node = (FlowElement)data.get(index);
      if (!(node instanceof Module) && // barrier
          this.isValueNode(node)) {
        next = node;
        break;
      }
    }
    return next;
  }

  /**
   * Each added list is the slot's own entries field, not a copy.
   */
  final List<List<long[]>> getRegisterValues() {
    List list = new ArrayList(this.sequenceCounter.getFlags());
    ArrayIndex[] registers = this.registerSlots;
    for (int ii = 0; ii < registers.length; ii++) {
      list.add(registers[ii].entries);
    }
    return list;
  }

  private boolean isValueNode(FlowElement elem) {
    return (!(elem instanceof ExtendedNode) && !(elem instanceof ValueSource));
  }

  private int nextNodeId() {
    return (200000 + nodeCount());
  }

  private int nodeCount() {
    return this.nodes.size();
  }

  int resolveIndex(SessionConfig dd) {
    SourceNode xx = dd.getStore();
    assert(xx != null);

    List chx = xx.getChildren(true);
    assert ((chx.size() == 1) ||
             (chx.get(0) instanceof TerminalNode));

    // The assertion accepts a single child or a TerminalNode first child. The id returned is
    // always that of the first child's record.
    DeltaRow binding = getBinding((FlowElement)chx.get(0));
    return binding.getId();
  }

  /**
   * Returns null for an element that has no record yet. NodeBuilder.lookupBinding relies on this
   * to create records on demand.
   */
  final DeltaRow getBinding(FlowElement elem) {
    return (DeltaRow)nodeMap.get(elem);
  }

  /**
   * Counts node records plus placeholder records.
   */
  final int totalNodeCount() {
    int sz = nodes.size();
    if (this.bindings != null) {
      sz += this.bindings.size();
    }
    return sz;
  }

  final NodeBuilder nodeBuilder;

  /**
   * NodeBuilder appends a compiler here for each processor, end, load, call and store record, in
   * the order those records are built.
   */
  final List<StreamCompiler> pending;

  final ErrorMapper errorAdapter;
  final FontContext options;
  final MessageReporter reporter;

  private final Map nodeMap;
  final Map<FlowElement, Timetable> indexMap;

  final OffsetAllocator valueTracker =
    new OffsetAllocator();

  final Environment sequenceCounter =
    new FpgaLogContext(this);

  ProgramContext listener;

  final ConnectionTable typeTable;

  final StorageAnalyzer rangeAnalyzer;
  final FieldLayout2 rangeBuilder;

  final private ArrayIndex[] registerSlots;

  ContainerNode initHandler;

  Session adapterBody;

  FlowElement errorHandler;

  final List nodes;
  List bindings;

  StringPool cursor;

  LayoutTable scope;
  EncodingTables frame;
  IndexBuilder emptyRecord;

  ByteColumnTable localTable;
  FieldLayout indexMapper;

  Map constantMap;
  Map<Object, Integer> identityIndex;
}
