/*
 * Holds one entry of a ScopeFrame. It is either a nested scope, made by the four-argument
 * constructor with frame set, startOffset 0 and no flag, or a single field with start and end
 * offsets and a market-data flag, where frame is null. Code that handles entries tells them apart
 * by checking frame for null.
 */
package app.codec;

import expr.Symbol;

class ScopeEntry {
    final layout.FieldInfo instruction;
    final Symbol bundle;
    final ScopeFrame frame;
    final int startOffset;
    final int endOffset;
    final marketdata.MdEntryField flag;

    ScopeEntry(layout.FieldInfo instruction, Symbol bundle, int endOffset,
                      ScopeFrame frame) {
        this.instruction = instruction;
        this.bundle = bundle;
        this.frame = frame;
        startOffset = 0;
        this.endOffset = endOffset;
        flag = null;
    }

    ScopeEntry(layout.FieldInfo instruction, Symbol bundle, int startOffset,
                      int endOffset, marketdata.MdEntryField flag) {
        this.instruction = instruction;
        this.bundle = bundle;
        this.startOffset = startOffset;
        this.flag = flag;
        frame = null;
        this.endOffset = endOffset;
    }

    @Override
    public String toString() {
        return instruction.toString();
    }
}
