package app.flow;

import app.compile.AddressMode;

import java.util.Arrays;

/**
 * Operand indices of a variable-length operand, all with the same address mode.
 */
class OperandSpec {
    final int[] indices;
    final AddressMode[] types;

    OperandSpec(int[] switchCtrl, AddressMode op) {
        indices = switchCtrl;
        types   = new AddressMode[switchCtrl.length];
        Arrays.fill(types, op);
    }
}
