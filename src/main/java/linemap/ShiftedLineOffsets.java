package linemap;

public class ShiftedLineOffsets extends LineOffsets {

  private int baseLine;

  /** The offset of the line break before the first line, -1 if that line starts the text. */
  private int baseStart = -1;

  public ShiftedLineOffsets() {
    this(0);
  }

  /**
   * Counts the line breaks before offset: baseLine becomes that count and baseStart the last
   * break, e.g. one break at 2 gives 1 and 2.
   */
  public ShiftedLineOffsets(final CharSequence cs, int offset) {
    int linenum = 0;
    for(int idx = 0; idx < offset; idx++) {
      if(cs.charAt(idx) == '\n') {
        linenum++;
        baseStart = idx;
      }
    }
    baseLine = linenum;
  }

  public ShiftedLineOffsets(int l) {
    baseLine = l;
  }

  public int columnOf(int line, int offset) {
    if (line - baseLine <= 1) {
      return offset - baseStart;
    }
    return super.columnOf(line - baseLine, offset);
  }

  public int lineOf(final int offset) {
    return baseLine + super.lineOf(offset);
  }
}
