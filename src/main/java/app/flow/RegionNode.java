/*
 * Base region that pairs an AST node with arrays of source and target indices and answers the
 * Operand queries over them. The arrays are stored and handed out by reference, so copies,
 * getSources, targetsView and the setters all act on the same arrays. The is-queries return false
 * here except isEntry and isStructured, which test the node's type, and both address modes are
 * DIRECT.
 */
package app.flow;

import expr.Node2;
import expr.NullExpr2;
import expr.NullExpr3;
import expr.VoidExpr;
import app.compile.AddressMode;
import bits.IntSet;
import app.parse.Span;

/* Class RegionNode:
 *
 * Region node wrapping an AST node, with arrays of source and target indices.
 * Equality and hashing follow the wrapped node.
 */
class RegionNode implements Operand {
    // Source and target indices
    final int[] sourceIndices;
    final int[] targetIndices;
    
    // Wrapped AST node
    final Node2 block;
    
    /**
     * Keeps the given arrays without copying, so the caller's later writes show through.
     */
    RegionNode(int[] srcs, int[] targs, Node2 e) {
        sourceIndices = srcs;
        targetIndices = targs;
        block         = e;
    }
    
    RegionNode(Node2 e) {
        // Both index fields then refer to the one VisitContext.EMPTY_INTS array, which every
        // region built this way shares.
        this(VisitContext.EMPTY_INTS, VisitContext.EMPTY_INTS, e);
    }
    
    public RegionNode copy() {
        return new RegionNode(sourceIndices, targetIndices, block);
    }
    
    @Override
    public Object clone() {
        return copy();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RegionNode)) return false;
        RegionNode cast = (RegionNode) obj;
        // Indices are ignored, so regions over equal nodes compare equal; a null block makes this
        // throw.
        return block.equals(cast.block);
    }
    
    @Override
    public Object cloneOrNull() {
        // Always fails when assertions are on; with them off it returns null.
        return assertNoNode();
    }
    
    @Override
    public boolean isBlock() { return false; }
    @Override
    public boolean isCompound() {  return false; }
    @Override
    public boolean isHeader() {  return false; }
    
    @Override
    public boolean isStructured() {
        // Structured when the node is the entry marker (NullExpr2), a NullExpr3 or a VoidExpr.
        return isEntry() || block instanceof NullExpr3 || block instanceof VoidExpr;
    }
    
    @Override
    public boolean isEntry() { return block instanceof NullExpr2; }
    
    @Override
    public boolean isRoot() {  return false; }
    
    @Override
    public boolean isTerminal() { return false; }
    
    @Override
    public int getTargetCount() {
        return countTargets();
    }

    @Override
    public void setSource(int i, int src) {
        // With assertions off, an out-of-range i still throws from the array store.
        assert i < sourceIndices.length;
        sourceIndices[i] = src;
    }

    @Override
    public void setDefault(int src) {
        setSource(0, src);
    }

    @Override
    public int[] getTargets() {
        return targetsView();
    }

    @Override
    public void setTarget(int i, int t) {
        // Asserts the new target differs from the current one, so re-setting the same value fails
        // under assertions.
        assert targetIndices[i] != t;
        targetIndices[i] = t;
    }

    @Override
    public int getMinIndex() { return 0; }
    
    @Override
    public int sourceAt(int i) {return sourceIndices[i]; }

    @Override
    public int getSourceCount() {
        return sourceIndices.length;
    }

    @Override
    public int[] getSources() {
        // Returns the live array; writes through it change this region and every copy of it.
        return sourceIndices;
    }

    @Override
    public int targetAt(int i) {
        return targetIndices[i];
    }

    @Override
    public int countTargets() {
        return targetIndices.length;
    }

    @Override
    public int[] targetsView() {
        return targetIndices;
    }
    
    @Override
    public void forEachSource(IntSet set) {
        int[] output = this.sourceIndices;
        // Adds each source index in array order; an empty array leaves the set unchanged.
        for (int i : output) set.add(i);
    }

    @Override
    public int hashCode() {
        return block.hashCode();
    }
    
    @Override
    public AddressMode getKind(int sourceNum) {
        return AddressMode.DIRECT;
    }
    
    @Override
    public AddressMode getOutKind(int targetNum) {
        return AddressMode.DIRECT;
    }
    
    public RegionNode assertNoNode() {
        assert false;
        return null;
    }
    
    @Override
    public String toString() { return block.toString(); }
    
    @Override
    public Span getLocation() { return block.getSpan(); }
}
