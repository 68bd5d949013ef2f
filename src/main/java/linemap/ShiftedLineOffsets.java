package linemap;

public class ShiftedLineOffsets extends LineOffsets {

  private int baseLine;

  public ShiftedLineOffsets() {
    this(0);
  }

  public ShiftedLineOffsets(final CharSequence cs, int offset) {
    int linenum = 0;
    for(int idx = 0; idx < offset; idx++) {
      if(cs.charAt(idx) == '\n') {
        linenum++;
      }
    }
    baseLine = linenum;
  }

  public ShiftedLineOffsets(int l) {
    baseLine = l;
  }

  public int columnOf(int line, int offset) {
    return super.columnOf(line - baseLine, offset);
  }

  public int lineOf(final int offset) {
    return baseLine + super.lineOf(offset);
  }
}
