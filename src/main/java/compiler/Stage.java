/*
 * Pipeline stages, each with a fixed index from 0 to 3.
 */
package compiler;

public enum Stage {
    OPCODE(0),
    DATA(1),
    COMMIT(2),
    PASS_COMBINATIONS(3);

    final int index;

    Stage(int index) {
        this.index = index;
    }
}
