package app.flow;

import expr.Statement;

/* Class SimpleRegion:
 *
 * Region wrapping a single statement; it is compound and terminal.
 */
class SimpleRegion extends RegionNode {
    /**
     * Starts with the shared empty index arrays, so it has no sources or targets.
     */
    SimpleRegion(Statement s) {
        super(s);
    }
    
    /**
     * Rewraps the same statement; the copy gets the empty index arrays again.
     */
    public SimpleRegion copySimple() {
        return new SimpleRegion((Statement) block);
    }
    
    /**
     * Reports compound without extending CompoundRegion.
     */
    @Override
    public boolean isCompound() { return true; }
    
    @Override
    public boolean isTerminal() {  return true; }
    
    @Override
    public RegionNode copy() {
        return copySimple();
    }
    
    @Override
    public Object clone() {
        return copySimple();
    }
    
}
