/*
 * Region for a do-while loop statement; copies share its index arrays, and its text shows only the
 * loop condition.
 */
package app.flow;

import expr.DoWhileStatement;

/* Class LoopRegion:
 *
 *  Represents a loop compound within the graph.
 */
class LoopRegion extends CompoundRegion {
    LoopRegion(int[] srcs, int[] targs, DoWhileStatement s) {
        super(srcs, targs, s);
    }
    
    public LoopRegion copyLoop() {
        return new LoopRegion(this.sourceIndices, this.targetIndices, (DoWhileStatement) this.block);
    }
    
    @Override
    public String toString() {
        // The cast holds because the constructor accepts only a DoWhileStatement and block is
        // final.
        return "while (" + ((DoWhileStatement) block).getCondition() + ")";
    }
    
    @Override
    public RegionNode copy() {
        return copyLoop();
    }
    
    @Override
    public Object clone() {
        return copyLoop();
    }
    
}
