/*
 * Region for an if/else statement; copies share its index arrays, and its text shows only the
 * condition.
 */
package app.flow;

import expr.IfStatement;

/* Class IfRegion:
 *
 *  Represents an (if/else) compound statement within the graph.
 */
class IfRegion extends CompoundRegion {
    IfRegion(int[] srcs, int[] targs, IfStatement s) {
        super(srcs, targs, s);
    }
    
    public IfRegion copyIf() {
        return new IfRegion(this.sourceIndices, this.targetIndices, (IfStatement) this.block);
    }
    
    @Override
    public String toString() {
        // The cast holds because the constructor accepts only an IfStatement and block is final.
        return "if (" + ((IfStatement) block).getCondition() + ")";
    }
    
    @Override
    public RegionNode copy() {
        return copyIf();
    }
    
    @Override
    public Object clone() {
        return copyIf();
    }
    
}
