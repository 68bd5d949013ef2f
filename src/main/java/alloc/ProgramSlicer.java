package alloc;

import app.diagnostics.MessageReporter;
import app.flow.CostAnalyzer;
import app.flow.CostState;
import app.flow.FilterCompiler;
import app.flow.Instruction;
import app.flow.ResourceEstimator;
import app.flow.ScheduleResult;
import app.flow.Successors;
import app.workflow.Binding;
import app.workflow.ConfigHolder;
import app.workflow.ContainerNode;
import app.workflow.Transformer;
import app.workflow.WorkflowException;
import bits.IntSet;
import bits.NodeSet;
import debug.Debug;
import expr.ArrayAccess;
import expr.AssignExpr;
import expr.BaseExpr2;
import expr.ColumnAccess;
import expr.DefaultVisitor;
import expr.Expression;
import expr.NamedReference;
import expr.Node2;
import expr.Statement;
import expr.Symbol;
import expr.VariableRef;
import expr.WrapperExpr2;
import memory.AlignedAllocator;
import memory.BlockAllocator;
import memory.GrowableIntArray;
import memory.SlotTable;
import memory.TemplateSource;
import model3.Context;
import model3.Timetable;
import scheduler.ListScheduler;
import scheduler.ScheduledBlock;
import types.ArrayType;
import types.TupleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allocator that splits a program into slices, one per available slot, and
 * compiles and schedules each slice separately. Within a slice, global
 * variables are replaced by temporaries.
 */
public class ProgramSlicer implements Allocator
{
/*----------------------------------------------------------------------------------------------
 | Scheduling algorithm -- the state is kept in a SliceContext object
 \----------------------------------------------------------------------------------------------*/
/**
 * Sets up the slot table, the register layout and the per-register counters
 * for a compiled slice.
 */
 void initContext(Successors program, Context context, SliceContext ctx)
  {
    // Sized by the compiled program's count, so it must be rebuilt for every slice.
    ctx.bounds  = new Access(program.getCount());
    
    BlockAllocator registers = context.getRegisters();
    // Slice registers start at the end of the low used part of the global allocator and are
    // limited to what remains, keeping them clear of globals allocated at the high end.
    AlignedAllocator allocator = new AlignedAllocator(registers.lowUsedEnd(), registers.remaining());
    ctx.layout   = allocator;

    // Indexed by register number; a null entry means the register is not tracked, and bindSlot and
    // bindTarget then skip it.
    Region[] boundsList = ctx.index.buildNodes(program);
    ctx.counters = boundsList;
  } // initContext(Successors, Context, SliceContext)


void visitAll(List nodes_, TemplateSource state_, MessageReporter reporter_)
  {
    // One rewriter is shared by all nodes.
    DefaultVisitor<Void> rewriter = new SubstitutingRewriter(this, state_, reporter_);
    for (Node2 node : (List<Node2>) nodes_)
      {
        rewriter.visit(node, null);
      }
  } // visitAll(List, TemplateSource, MessageReporter)


/**
 * Compiles the statements of a slice into a program graph.
 *
 * @return the compiled program
 * @throws SliceException if an unsupported construct was used
 */
 Successors buildProgram(SliceContext ctx)
   throws SliceException
  {
    FilterCompiler compiler = new FilterCompiler();
    Successors program = compiler.compile(ctx.statements, ctx.rewriter, ctx.context, ctx.options, ctx.environment,false);
    return program;
  }  // buildProgram(SliceContext)


/**
   * Schedules the compiled program of a slice.
   * @return the scheduled block
   */
  ScheduledBlock analyze(Successors program, SliceContext ctx)
  {
    ListScheduler scheduler = new ListScheduler();
    ScheduledBlock Block = scheduler.schedule(program, ctx.rewriter, ctx.bounds);
    return Block;
  } // analyze(Successors, SliceContext)


/**
 * Records, for every register defined or read by each scheduled instruction,
 * the cycle at which it is written or becomes available.
 */
 private void collectConstraints(Successors program, ScheduledBlock block, SliceContext ctx)
  {
    // Each scheduled instruction is handled in schedule order; i is its slot in the block.
    for (int i = 0; i < block.size(); ++i)
      {
        Instruction n = block.get(i);
        for (int j = 0; j < n.getDefineCount(); ++j)
          {
            int r = n.getDefine(j);
            ctx.bindSlot(r, n, i, block);

            // Barrier instructions bind only the registers they define directly, without the
            // liveness expansion.
            if (n.isBarrier() == false)
              {
                // also bind the registers that the liveness data links to this definition
                IntSet Set = n.getLiveness().expand(r, 3);
                for (int k = Set.nextSetBit(0); k >= 0; k = Set.nextSetBit(k + 1))
                  {
                    ctx.bindSlot(k, n, i, block);
                  }
              } // if (n.isBarrier() == false)
          }

        // Each consumer k of n is handled, with the registers n passes to it; registers outside
        // n's mask are skipped.
        NodeSet outputs = n.getOutputs();
        for (int k = outputs.nextSetBit(0); k >= 0; k = outputs.nextSetBit(k + 1))
          {
            for (int r = outputs.get(k).nextSetBit(0); r >= 0; r = outputs.get(k).nextSetBit(r + 1))
              {
                if (n.getMask().get(r) == false)
                  {
                    continue;
                  }

                // A barrier consumer gets only the plain register, and only from a non-immediate
                // producer; this matches the assertion in bindTarget.
                if (program.get(k).isBarrier())
                  {
                    if (!n.isImmediate())
                      {
                        ctx.bindTarget(r, n, k, block);
                      }
                    continue;
                  } // if (program.get(k).isBarrier())


                ctx.bindTarget(r, n, k, block);
                // Non-barrier consumers also get the registers linked by liveness, again filtered
                // by n's mask.
                IntSet localOutputs = n.getLiveness().expand(r, 3);
                for (int s = localOutputs.nextSetBit(0); s >= 0; s = localOutputs.nextSetBit(s + 1))
                  {
                    if (n.getMask().get(s) == false)
                      {
                        continue;
                      }

                    ctx.bindTarget(s, n, k, block);
                  }
              } // for (int r = outputs.get(k).nextSetBit(0); r >= 0; r = outputs.get(k).nextSetBit(r + 1))
          } // for (int k = outputs.nextSetBit(0); k >= 0; k = outputs.nextSetBit(k + 1))
      } // for (int i = 0; i < block.size(); ++i)
  } // collectConstraints(Successors, ScheduledBlock, SliceContext)


/**
 * Collects the constraints of a scheduled block and encodes its instructions.
 *
 * @return packed encoded instruction stream
 */
 long[] computeSchedule(Successors program, ScheduledBlock block, SliceContext ctx)
   throws ProfiledNode
  {
    // Must run before the resolver is built, since the resolver reads the counters this fills.
    collectConstraints(program, block, ctx);
    InstructionResolver resolver = new InstructionResolver(ctx.bindings.values(), ctx.counters,
        ctx.layout, block.depth, ctx.rewriter);
    long[] encoded = resolver.encodeAll(ctx.bounds);
    return encoded;
  } // computeSchedule(Successors, ScheduledBlock, SliceContext)


private void processSlice(List statements_, NodeList2 rewriter_,
   SlotTable bindings_, Context context_, Environment options_,
                          MessageReporter environment_, TableBuilder dest_)
   throws SliceException
  {
    SliceContext ctx = new SliceContext(statements_, rewriter_, bindings_, context_, options_, environment_);

    // Order matters: initContext needs the compiled program, analyze needs ctx.bounds from
    // initContext, and computeSchedule needs counters and layout.
    Successors program = buildProgram(ctx);
    initContext(program, context_, ctx);
    ScheduledBlock Block = analyze(program, ctx);
    long[] schedule = computeSchedule(program, Block,  ctx);
    // The table records how many registers this slice's layout used.
    dest_.add(schedule, program, ctx.layout.used());
  } // processSlice(List, NodeList2, SlotTable, Context, Environment, MessageReporter, TableBuilder)


/**
 * @param requiredSize_ the number of slices to merge into.
 */
private List mergeSlices(Slice[] slices_, int requiredSize_)
  {
    // Sorts the caller's array in place; the largest slices become the merge targets.
    Arrays.sort(slices_, Slice.sizeOrder); // largest slices first

    Slice[] kept = new Slice[requiredSize_];
    // Assumes requiredSize_ >= 1 and slices_.length >= requiredSize_; sliceProgram calls this only
    // when there are more slices than slots.
    kept[0] = slices_[0];
    for (int i = 1; i < requiredSize_; ++i)
      {
        kept[i] = slices_[i];
      }

    for (int i = requiredSize_; i < slices_.length; ++i)
      {
        // merge each remaining slice into the kept slice with minimum merging cost.
        int winningIndex = 0;
        int winningCost = Integer.MAX_VALUE;
        for (int j = 0; j < kept.length; ++j)
          {
            int mergeCost = kept[j].costWith(slices_[i]);

            // A merge that costs no more than the kept slice alone is taken at once, e.g. size 10
            // and merged cost 10. Setting -1 stops the merge below from running a second time.
            int differential = mergeCost - kept[j].size(); // merging has no cost
            if (differential == 0)
              {
                kept[j].merge(slices_[i]);
                winningIndex = -1;
                break;
              }

            // Otherwise the lowest merged cost wins; ties keep the earlier, larger slice.
            if (mergeCost < winningCost)
              {
                winningCost = mergeCost;
                winningIndex = j;
              } // if (mergeCost < winningCost)
          } // for (int j = 0; j < kept.length; ++j)

        if (winningIndex >= 0)
          {
            kept[winningIndex].merge(slices_[i]);
          }
      } // for (int i = requiredSize_; i < slices_.length; ++i)

    // The returned list is fixed-size and backed by kept.
    List merged = Arrays.asList(kept);
    return merged;
  } // mergeSlices(Slice[], int)


/**
 * Replaces all instances of global variables with temporaries. The temporaries
 * are initialized from their globals at the start of the statement list.
 */
private List substituteAll(List graph_)
  {
    // recorded and flag are shared by the factory's rewriter and the mapper: the flag marks
    // destination operands, and recorded collects globals written through temporaries until the
    // enclosing conditional appends the copy-backs.
    final Map recorded = new HashMap();
    boolean[] flag = new boolean[1];

    Transformer parsers = new SubstitutionFactory(this, flag, recorded);

    // Maps each global reference to its temporary for the whole statement list.
    Map tempVariables = new HashMap();
    VariableMapper mapper = new VariableMapper(this, tempVariables, flag, recorded);

    try
      {
        for (int i = 0; i < graph_.size(); ++i)
          {
            Node2 d = (Node2)graph_.get(i);
            d = parsers.transform((Statement) d, mapper);
            // Statements are replaced in place, so graph_ must be a mutable list.
            graph_.set(i, d);
          }
      }
    catch (WorkflowException relay)
      {
        // the transformation does not throw here.
        assert false:relay;
      }

    {
    // Initialisations go to the front in HashMap iteration order, not source order.
    int index = 0;
    for (Map.Entry ee : (Set<Map.Entry>) tempVariables.entrySet())
      {
        // The temporary is the destination and the global the source, the reverse of the copy-back
        // in RecordingRewriter.
        WrapperExpr2 wrapper = new WrapperExpr2(new AssignExpr((BaseExpr2)ee.getValue(), (Expression)ee.getKey()));
        graph_.add(index++, wrapper);
      }
    }

    return graph_;
  } // substituteAll(List)



/*----------------------------------------------------------------------------------------------
 * Context sensitive operations
 *----------------------------------------------------------------------------------------------*/
private void collectLeafExpressions(Expression source_, NodeList2 visitor_,  
                                    IntSet Set_)
  {
    // Tuples and arrays are split recursively into scalar leaves, and each leaf is numbered. For
    // example, a 3-element array of 2-member tuples adds 6 leaves.
    switch (source_.getType().getKind())
      {
      case TUPLE:
        {
          TupleType tupleType = (TupleType)source_.getType();
          List<Symbol> symbols = tupleType.getMembers().getSymbols();
          for (Symbol symbol : symbols)
            {
              Expression expression2 = new ColumnAccess(source_, symbol);
              collectLeafExpressions(expression2, visitor_, Set_);
            }
          return;
        }
      case ARRAY:
        {
          ArrayType arrayType = (ArrayType)source_.getType();
          for (int i = 0; i < arrayType.getLength(); ++i)
            {
              Expression expression2 = new ArrayAccess(source_, i);
              collectLeafExpressions(expression2, visitor_, Set_);
            }
          return;
        }
      default:
        Set_.add(visitor_.indexOf(source_));
      }
  } // collectLeafExpressions(Expression, NodeList2, IntSet)


/**
 * Splits the statements of a program into at most slotCount_ independent statement lists.
 */
private List sliceProgram(ContainerNode program_, List expressions_,
           int slotCount_, Environment options_, MessageReporter reporter_)
   throws SliceException
  {
    List ordering = new ArrayList(slotCount_);

    // A fresh context for the program; its constructor records the host's global addresses again.
    ProgramContext programContext = new ProgramContext(program_.getHost(), options_, program_);

    ResourceEstimator buildContext = new ResourceEstimator(programContext, options_, reporter_);
    CostAnalyzer costAnalyzer = new CostAnalyzer(buildContext);

    ScheduleResult schedule = costAnalyzer.schedule(expressions_);

    NodeList2 nodes = schedule.getSymbols();

    IntSet Iter = new IntSet(nodes.size());
    VariableRef configRef = new VariableRef(program_, false);
    // Seeds are the schedule slots, the leaves of the program's symbols, the configured entries,
    // and the host and program bindings. The IntSet drops duplicate seeds.
    Iter.addAll(schedule.getSlots());

    for (Symbol attribute : (List<Symbol>) program_.getSymbols())
      {
        Expression expression = new ColumnAccess(configRef, attribute);
        collectLeafExpressions(expression, nodes, Iter);
      }

    for (int i = 0; i < options_.query((ConfigHolder) program_); i++)
      {
        Iter.add(nodes.indexOf(new ColumnAccess(configRef,  options_.fetch(program_, i))));
      }


    for (Binding binding : (Collection<Binding>) program_.getHost().getBindings())
      {
        Iter.add(nodes.indexOf(new NamedReference(binding)));
      }

    for (Binding binding : (Collection<Binding>) program_.getBindings())
      {
        Iter.add(nodes.indexOf(new NamedReference(binding)));
      }


    for (int b = Iter.nextSetBit(0); b >= 0; b = Iter.nextSetBit(b + 1))
      {
        // One slice per seed, holding what the cost analyzer finds reachable from it.
        Slice newSlice = new Slice(
            costAnalyzer.computeReachFor(schedule, new int[]
                {
                    b
                }), nodes.size());
        ordering.add(newSlice);
      }

    // merge overlapping slices until no two overlap

    for (boolean overlap = true; overlap ; )
      {
        overlap = false;

        for (int i = 0; i < ordering.size()-1; ++i)
          {
            Slice first = (Slice)ordering.get(i);

            for (int j = i+1; j < ordering.size(); ++j)
              {
                Slice slice = (Slice)ordering.get(j);

                // Tested both ways so the result does not depend on argument order.
                if (first.overlaps(slice) || slice.overlaps(first))
                  {
                    first.merge(slice);
                    ordering.remove(j);
                    overlap = true;
                    break;
                  } // if (first.overlaps(slice) || slice.overlaps(first))
              } // for (int j = i+1; j < ordering.size(); ++j)
          } // for (int i = 0; i < ordering.size()-1; ++i)
      } // for (boolean overlap = true; overlap ;)


    // merge slices until there are at most slotCount_ of them.

    if (ordering.size() > slotCount_)
      {
        Slice[] programs = (Slice[])ordering.toArray(new Slice[ordering.size()]);
        ordering = mergeSlices(programs, slotCount_);
      }

    assert ordering.size() <= slotCount_;

    if (Debug.enabled)
      {
        System.err.println("=== Program " + program_.name() + " ===");
        for (Node2 node : (List<Node2>) expressions_)
          {
            System.err.println(node);
          }
      }

    final List dest = new ArrayList(Math.max(ordering.size(), slotCount_));

    for (Slice click : (List<Slice>) ordering)
      {
        final CostState cost_ = click.constraint;
        List list = costAnalyzer.collectNodes(schedule, cost_);
        dest.add(list);

        if (Debug.enabled)
          {
            System.err.println("=== Program " + program_.name() + ", slice " + dest.size() + " ===");
            for (Node2 node : (List<Node2>) list)
              {
                System.err.println(node);
              }
          }
      }

    // pad with empty slices up to the slot count
    for (int i = ordering.size(); i < slotCount_; ++i)
      {
        dest.add(new ArrayList());
      }

    return dest;
  }  // sliceProgram(ContainerNode, List, int, Environment, MessageReporter)


  /*----------------------------------------------------------------------------------------------
   * Allocator methods
    *----------------------------------------------------------------------------------------------*/

  @Override
  public Timetable allocate(Context context_, Environment options_, MessageReporter reporter_)
   throws SliceException
  {
    // Slicing works on a numbering and slot table built from the context's, shared by every slice
    // below.
    ValueNumbering index = new ValueNumbering(context_.getOrdering());
    GrowableIntArray slots = new GrowableIntArray(context_.getPlacement());

    visitAll(context_.getNodes(), options_.getState(), reporter_);

    TableBuilder table;

    // With width 1 there is no slicing, and globals are not replaced by temporaries.
    if ( context_.getWidth() > 1)
      {
        // one statement list per slot; globals are replaced by temporaries in each
        List subgraphs = sliceProgram(context_.getMapping(), context_.getNodes(), context_.getWidth(), options_, reporter_);

        // One table entry per statement list; sliceProgram returns exactly the width.
        table = new TableBuilder(index, options_.getState(), subgraphs.size());

        for (List Block : (List<List>) subgraphs)
          {
            // Substitution happens per slice, so each slice gets its own temporaries and
            // initialisations.
            Block = substituteAll(Block);

            processSlice(Block, index,  slots, context_, options_, reporter_, table);
          }
      }
    else
      {
        table = new TableBuilder(index, options_.getState(), 1);
        processSlice(context_.getNodes(), index,  slots, context_, options_, reporter_, table);
      }

    return table;
  }  // allocate(Context, Environment, MessageReporter)
} // ProgramSlicer
