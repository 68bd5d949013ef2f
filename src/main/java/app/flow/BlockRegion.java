/*
 * Region for a basic block, reported as a header. Its minimum index is its first source index, and
 * each copy or clone shares the original's index arrays and node.
 */
package app.flow;

import expr.Node2;

/* Class BlockRegion:
 *
 * Represents a basic block within the graph.
 */
class BlockRegion extends RegionNode {
    BlockRegion(int[] srcs, int[] targs, Node2 e) {
        super(srcs, targs, e);
    }
    
    public BlockRegion copyBlock() {
        return new BlockRegion(this.sourceIndices, this.targetIndices, this.block);
    }
    
    @Override
    public boolean isHeader() {
        return true;
    }
    
    @Override
    public int getMinIndex() {
        // Throws if the region has no sources.
        return sourceIndices[0];
    }
    
    @Override
    public RegionNode copy() {
        return copyBlock();
    }
    
    @Override
    public Object clone() {
        return copyBlock();
    }
    
}
