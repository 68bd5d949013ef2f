package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * A machine instruction which does nothing
 */
class NopOp
    extends AbstractInstruction {

  //---------------------------- constructors ------------------------------------

  /**
   * Create a machine instruction, which does nothing
   */
  public NopOp() {
    super(OpCode.NOP, OperandList.NONE);
  } // constructor

  //---------------------------- public clonable methods ------------------------------------

  /**
   * Create a copy of this {@link AbstractInstruction}
   *
   */
  @Override
  public AbstractInstruction  duplicate() {
    // A nop has no slots, so the only state to copy is the info.
    final AbstractInstruction  result = new NopOp();

    result.setInfo(getInfo());

    return result;
  } // duplicate


  //---------------------------- public methods ------------------------------------

  @Override
  public boolean equals(Object obj) {
    // Every NopOp equals every other NopOp. The exact-class test means a subclass instance is
    // never equal.
    return obj != null && obj.getClass()== NopOp.class;
  }

  @Override
  public int getDestination() {
    return 0;
  } // getDepth

  @Override
  public int hashCode() {
    // The hash depends only on the class, so every nop hashes alike, which keeps it consistent
    // with equals.
    return System.identityHashCode(this.getClass());
  }

  @Override
  public void setDestination(
      int depth) {
    // A nop has no destination, so this must never be called.
    assert false;
  } // setDepth


  /**
   * A nop has no inputs, so this must never be called
   *
   * @param index The input index
   * @param value The new input slot
   */
  @Override
  public void setReadSlot(
      int index,
      int value) {
    assert false;
  } // setInput

  @Override
  public String toString() {
    return "nop";
  } // toString

  //---------------------------- public clonable methods ------------------------------------

  @Override
  public Object  clone() {
    return duplicate();
  }
} // class
