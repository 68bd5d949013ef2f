/*
 * Represents one candidate slice as a CostState together with the sets of registers its marked
 * instructions define and use. ProgramSlicer.sliceProgram builds one slice per reach set and
 * merges the slices that overlap. mergeSlices then folds the rest by cost, using size and
 * costWith. merge keeps the cost state and both register sets in step.
 */
package alloc;

import app.flow.CostState;
import app.flow.Instruction;
import bits.IntSet;

import java.util.Comparator;

final class Slice
{
/*----------------------------------------------------------------------------------------------
| Static members
 *----------------------------------------------------------------------------------------------*/
static  final Comparator sizeOrder=new SliceSizeComparator();

/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/

  final IntSet uses;
  /**
   * Filled only from instructions the cost state marks; merge adds the other slice's registers.
   */
  final IntSet defines;
  /**
   * Not final, because merge replaces it with the merged cost state.
   */
  CostState constraint;
/*----------------------------------------------------------------------------------------------
| Constructors
 *----------------------------------------------------------------------------------------------*/
  Slice(CostState constraint, int size_)
  {
    super();
    // A non-empty constraint must have a positive cost, so size is positive for every slice that
    // has instructions.
    assert constraint.isEmpty() || constraint.getCost() > 0;
    this.constraint=constraint;
    this.uses=new IntSet(size_);
    this.defines=new IntSet(size_);
    if (!constraint.isEmpty())
      {
        for (Instruction n : (Iterable<Instruction>) constraint.getGraph().getAll())
          {
            // Unmarked instructions belong to the graph but not to this slice, so their registers
            // are skipped.
            if (!constraint.isMarked(n))
	    	{
		    	continue;
            }
            
            for (int k = 0; k < n.getDefineCount(); k++)
              {
                int r = n.getDefine(k);
                defines.add(r);
              }

            for (int k = 0; k < n.getUseCount(); k++)
              {
                int b = n.getUse(k);
                uses.add(b);
              }
          }
      } // if (! constraint.isEmpty())
  } // Slice(CostState, int)


/*----------------------------------------------------------------------------------------------
| Object methods
 *----------------------------------------------------------------------------------------------*/
  boolean overlaps(Slice other_)
  {
    return constraint.overlaps(other_.constraint);
  } // overlaps(Slice)


/**
 * The cost of this slice merged with another.
 */

  int costWith(Slice other_)
  {
    return constraint.costWith(other_.constraint);
  } // costWith(Slice)


  int size()
  {
    // mergeSlices treats a costWith result equal to this value as a free merge and joins the
    // slices at once.
    return constraint.getCost();
  } // size()


/*----------------------------------------------------------------------------------------------
| Interface methods
 *----------------------------------------------------------------------------------------------*/
  void merge(Slice other_)
  {
    constraint = constraint.merge(other_.constraint);
    uses.union(other_.uses);
    defines.union(other_.defines);
  } // merge(Slice)


@Override
public String toString()
  {
    return constraint.toString();
  }

} // Slice
