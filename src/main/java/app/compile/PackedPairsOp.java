package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * An instruction which packs a set of value pairs into a sequence of bytes.
 * The two rows of the given pairs are kept interleaved as int operands.
 */
public class PackedPairsOp
    extends IntPairOp {

  // interleaved entries of the first and second row
  private final int[] pairs;

  public PackedPairsOp(OperandList   opList,
                       int []        outputs,
                       int[][]       pairs) {

    // Only the first row becomes the read slots. The second row must be at least as long as the
    // first.
    super(OpCode.PACK_BYTES, opList, outputs, pairs[0]);

    // The rows are interleaved. For example, rows {a, b} and {c, d} give {a, c, b, d}.
    this.pairs = new int[2 * pairs[0].length];

    for (int idx = 0; idx < pairs[0].length; idx += 1) {
      this.pairs[(idx << 1) + 0] = pairs[0][idx];
      this.pairs[(idx << 1) + 1] = pairs[1][idx];
    } // for
  } // constructor

  @Override
  public int getOperand(int index) {
    return pairs[index];
  }

  @Override
  public int getSizeHint() {
    // The size grows by one per pair. For example, 3 pairs give 6 operands and a size of base + 3.
    return spec.getBaseSize() + getOperandCount() / 2;
  }

  @Override
  public AddressMode getType(int index) {
    // Even indexes hold first-row values and take that input's mode. Odd indexes hold second-row
    // values and have no mode.
    if (index % 2 == 0)
      return super.getType(index / 2);

    return null;
  } // getType

  //---------------------------- public methods ------------------------------------

  @Override
  public int getOperandCount() {
    return pairs.length;
  } // getIntOperandCount

  @Override
  public int[]  getOperands() {
    return pairs;
  } // getIntOperands

  @Override
  public void setReadSlot(int pos,
                       int r) {
    super.setReadSlot(pos, r);

    // Read slot pos sits at index 2 * pos of the interleaved array, which keeps it in step.
    pairs[pos << 1] = r;
  } // setInput

} // class
