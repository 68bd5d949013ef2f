/*
 * Pairs a node state with one of its slot indices, stored per field in LayoutContext.
 */
package app.codec;

class StateSlot {
    final NodeState state;
    final int index;

    StateSlot(NodeState state, int index) {
        this.state = state;
        this.index = index;
    }
}
