/*
 * Base for regions over a Conditional node; each reports itself as compound.
 */
package app.flow;

import expr.Conditional;

/*
 * Compound regions
 */
abstract class CompoundRegion extends RegionNode {
    CompoundRegion(int[] srcs, int[] targs, Conditional e) {
        super(srcs, targs, e);
    }

    @Override
    public boolean isCompound() {
        return true;
    }
}
