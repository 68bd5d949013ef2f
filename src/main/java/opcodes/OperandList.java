package opcodes;

import app.compile.AddressMode;

/**
 * The address modes of an instruction's written (output) and read (input) operands.
 */
public final class OperandList {

  private static final AddressMode[] NO_MODES = new AddressMode[0];

  /** No operands. */
  public static final OperandList EMPTY = new OperandList(NO_MODES, NO_MODES);

  /** Same as {@link #EMPTY}. */
  public static final OperandList NONE = EMPTY;

  private final AddressMode[] outputs;
  private final AddressMode[] inputs;

  private OperandList(AddressMode[] outputs, AddressMode[] inputs) {
    this.outputs = outputs;
    this.inputs = inputs;
  }

  /** Read operands only. */
  public static OperandList of(AddressMode[] inputs) {
    return new OperandList(NO_MODES, inputs.clone());
  }

  /** One written operand and the read operands. */
  public static OperandList of(AddressMode output, AddressMode... inputs) {
    return new OperandList(new AddressMode[] { output }, inputs.clone());
  }

  /** The written operands and the read operands. */
  public static OperandList of(AddressMode[] outputs, AddressMode... inputs) {
    return new OperandList(outputs.clone(), inputs.clone());
  }

  /** The mode of read operand {@code index}, null if there is no such operand. */
  public AddressMode getInputMode(int index) {
    return index < inputs.length ? inputs[index] : null;
  }

  /** The mode of written operand {@code index}, null if there is no such operand. */
  public AddressMode getOutputMode(int index) {
    return index < outputs.length ? outputs[index] : null;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof OperandList && java.util.Arrays.equals(outputs, ((OperandList) obj).outputs)
        && java.util.Arrays.equals(inputs, ((OperandList) obj).inputs);
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(outputs) * 31 + java.util.Arrays.hashCode(inputs);
  }
}
