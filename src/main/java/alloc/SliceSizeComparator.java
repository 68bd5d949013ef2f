/*
 * Orders slices by descending size for Arrays.sort in ProgramSlicer.mergeSlices.
 */
package alloc;

import java.util.Comparator;

/**
 * Orders slices by size, largest first.
 */
final class SliceSizeComparator implements Comparator
{
/*----------------------------------------------------------------------------------------------
| Interface methods
 *----------------------------------------------------------------------------------------------*/
public int compareSize(Slice a_, Slice b_)
  {
    // Second minus first gives descending order: sizes 5 and 3 give -2, so the size-5 slice sorts
    // first.
    final int difference=b_.size()-a_.size();
    return difference;
  }

/*----------------------------------------------------------------------------------------------
| Object methods
 *----------------------------------------------------------------------------------------------*/
@Override
public int compare(Object first, Object second)
  {
    // Arguments that are not Slice instances throw ClassCastException.
    return compareSize((Slice)first, (Slice)second);
  }

} // SliceSizeComparator
