/*
 * Carries the state of one slice through ProgramSlicer.processSlice. The constructor stores the
 * inputs and builds the NodeAllocator; initContext then sets bounds, layout and counters.
 * collectConstraints then calls bindSlot and bindTarget to record cycle numbers into each
 * register's Region. Both bind methods read bounds and counters, so they must run only after
 * initContext.
 */
package alloc;

import app.compile.AbstractInstruction;
import app.diagnostics.MessageReporter;
import app.flow.Instruction;
import memory.Allocator;
import memory.SlotTable;
import memory.TemplateSource;
import model3.Context;
import scheduler.ScheduledBlock;

import java.util.List;

final class SliceContext
{
/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/

  final List statements;


  final NodeList2 rewriter;

  final SlotTable bindings;


  final Context context;


  final Environment options;


  final MessageReporter environment;


  /**
   * initContext calls its buildNodes to fill counters.
   */
  final NodeAllocator index;

/**
 * Sized by the compiled program's instruction count; supplies the write slot, producer slot and
 * slack of each instruction.
 */
Access bounds;

  final TemplateSource indexing;

/**
 * An AlignedAllocator over the register space left free above the low used end; its used size is
 * passed to TableBuilder.add.
 */
Allocator layout;

  /**
   * Indexed by register number; a null entry means the register is not tracked, and both bind
   * methods skip it.
   */
  Region[] counters;

/*----------------------------------------------------------------------------------------------
| Constructors
 *----------------------------------------------------------------------------------------------*/
  SliceContext(List statements, NodeList2 rewriter, SlotTable bindings, Context context,
                Environment options, MessageReporter environment)
  {
    super();
    this.statements=statements;
    this.rewriter=rewriter;
    this.bindings=bindings;
    this.context=context;
    this.options=options;
    this.environment=environment;
    this.indexing=options.getState();
    this.index=new NodeAllocator(rewriter, indexing, bindings, context);
  } // SliceContext(List, NodeList2, SlotTable, Context, Environment, MessageReporter)


/*----------------------------------------------------------------------------------------------
| Object methods
 *----------------------------------------------------------------------------------------------*/
/**
 * Records the cycle at which register r is written by instruction n, scheduled in slot k.
 */
final void bindSlot(int r, Instruction n,
            int k, ScheduledBlock Block_)
  {
    Region region = counters[r];
    if (region != null)
      {
        // Worked example: n issued at cycle 12 with a last write slot of 2 records cycle 14 for
        // position k; a negative slot falls back to the instruction's slack.
        int slot = bounds.lastWriteSlot((AbstractInstruction) n.getAbstract(), r);
        if (slot >= 0)
          {
            region.record(k, Block_.cycles[n.getIndex()] + slot);
          }
        else
          {
        region.record(k, Block_.cycles[n.getIndex()] + bounds.slack((AbstractInstruction) n.getAbstract()));
          }
      } 
  }

/*----------------------------------------------------------------------------------------------
| Interface methods
 *----------------------------------------------------------------------------------------------*/
/**
 * Records the cycle at which register r, produced by n, is available to the consumer in slot k.
 */
final void bindTarget(int r, Instruction n,
            int k, ScheduledBlock Block_)
  {
    // An immediate producer never feeds a barrier here, which matches collectConstraints skipping
    // bindTarget in that case.
    assert !n.isImmediate() || !((Instruction) Block_.instructions.get(Block_.slots[k])).isBarrier();
    Region region = counters[r];
    // Only consumers whose block position the region has marked as visited get an update.
    if (region != null && region.visited.get(Block_.slots[k]))
      {
        // This case and an immediate producer both use the issue cycle plus slack; otherwise the
        // producer slot for r is used, and a negative slot records nothing.
        if (n.getOutputs().contains(n.getIndex(), r))
          {
            // update with the current cycle (it's the producer)
        region.update(Block_.slots[k], Block_.cycles[n.getIndex()]+ bounds.slack((AbstractInstruction) n.getAbstract()));
          }
        else if (n.isImmediate())
          {
            int slot = Block_.cycles[n.getIndex()]+ bounds.slack((AbstractInstruction) n.getAbstract());
            region.update(Block_.slots[k], slot);
          }
        else
          {
            int slot = bounds.producerSlot((AbstractInstruction) n.getAbstract(), r, false);
            if (slot >= 0)
              {
                slot = Block_.cycles[n.getIndex()]+slot;
            region.update(Block_.slots[k], slot);
              }
          }
      } 
  }
} // SliceContext
