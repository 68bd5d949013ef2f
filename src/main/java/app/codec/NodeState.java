/*
 * Packs one state into two byte arrays, a header holding feed, pmap and pc and a body holding
 * per-slot metrics, use and ob codes, addresses and single-bit flags, all accessed through field
 * descriptors from MicrocodeLayout. Each flag setter only ever writes 1; seal and close assert
 * their argument is true, and close also asserts the flag was clear.
 */
package app.codec;

class NodeState {
    final byte[] header;
    final byte[] body;

    NodeState(int feed, int pmap, int pc) {
        header = new byte[MicrocodeLayout.HEADER_BYTES];
        body = new byte[MicrocodeLayout.OB_BYTES];
        MicrocodeLayout.FEED.set(header, feed);
        MicrocodeLayout.PMAP.set(header, pmap);
        MicrocodeLayout.PC.set(header, pc);
    }

    int getMetric(int slot) {
        return (int) MicrocodeLayout.ACC_FIELDS[slot].get(body);
    }

    /**
     * The metric is written for any slot ACC_FIELDS covers, but use and ob codes only for slots 0
     * to 3, and a NOP code never overwrites what is stored. A non-NOP use on slot 4 or above fails
     * the assertion.
     */
    void setMetric(int slot, int value, NodeKind use, Blockish ob) {
        MicrocodeLayout.ACC_FIELDS[slot].set(body, value);

        assert use == NodeKind.NOP || slot < 4;
        if (slot < 4) {
            if (use != NodeKind.NOP) {
                MicrocodeLayout.USE_FIELDS[slot].set(body, use.code);
            }
            if (ob != Blockish.NOP) {
                MicrocodeLayout.OB_FIELDS[slot].set(body, ob.code);
            }
        }
    }

    int getDepth() {
        return (int) MicrocodeLayout.ACC_MAX.get(body);
    }

    void setDepth(int level) {
        MicrocodeLayout.ACC_MAX.set(body, level);
    }

    int getWidth() {
        return (int) MicrocodeLayout.ADDR_F.get(body);
    }

    void setWidth(int width) {
        MicrocodeLayout.ADDR_F.set(body, width);
    }

    void setOffset(int offset) {
        MicrocodeLayout.ADDR_T.set(body, offset);
    }

    void setPadding(int padding) {
        MicrocodeLayout.TEST.set(body, padding);
    }

    void markVisited() {
        MicrocodeLayout.DECR_C.set(body, 1L);
    }

    /**
     * Each slot may be written once: the assertion requires the field still to be 0.
     */
    void setSlot(int slot, int value) {
        assert MicrocodeLayout.DIC_FIELDS[slot].get(body) == 0L;
        MicrocodeLayout.DIC_FIELDS[slot].set(body, value);
    }

    boolean isSealed() {
        return MicrocodeLayout.EOB.get(body) == 1L;
    }

    void seal(boolean value) {
        assert value;
        MicrocodeLayout.EOB.set(body, 1L);
    }

    void markDone() {
        MicrocodeLayout.EOP.set(body, 1L);
    }

    boolean isClosed() {
        return MicrocodeLayout.INCR_A.get(body) == 1L;
    }

    void close(boolean value) {
        assert value;
        assert !isClosed();
        MicrocodeLayout.INCR_A.set(body, 1L);
    }

    void markEnd() {
        MicrocodeLayout.NEW_P.set(body, 1L);
    }

    /**
     * True only when all four slots have a zero metric and a zero use code.
     */
    boolean isEmpty() {
        for (int i = 0; i < 4; i++) {
            if (getMetric(i) != 0 || hasFlagN(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the pc field that the constructor or setHeader wrote.
     */
    int getHeader() {
        return (int) MicrocodeLayout.PC.get(header);
    }

    void setHeader(int value) {
        MicrocodeLayout.PC.set(header, value);
    }

    void markTrailer() {
        MicrocodeLayout.POP_CP.set(body, 1L);
    }

    void markEntry() {
        MicrocodeLayout.PUSH_C.set(body, 1L);
    }

    void markExit() {
        MicrocodeLayout.PUSH_P.set(body, 1L);
    }

    void markLeaf() {
        MicrocodeLayout.SHIFT_P.set(body, 1L);
    }

    @Override
    public String toString() {
        return MicrocodeLayout.dump(new byte[][] { header }, new byte[][] { body });
    }

    boolean hasAnyFlagN() {
        for (int i = 0; i < 4; i++) {
            if (hasFlagN(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A slot counts as flagged when its use code is nonzero.
     */
    boolean hasFlagN(int index) {
        return MicrocodeLayout.USE_FIELDS[index].get(body) != 0L;
    }
}
