package linemap;

/**
 * A mapping from the character offsets within a string to the lines and columns
 * of a corresponding file.
 */
public interface LineMap {

  /**
   * Returns the column in the given line, which contains the given character offset in the file.
   * @param line the line number, 1-based.
   * @param offset the character offset relative from the beginning of the file, 0-based.
   * @return the column number.
   */
  public abstract int columnOf(int line, int offset);

  /**
   * Returns the line that contains the given character offset in the file.
   * @param offset the character offset relative from the beginning of the file, 0-based.
   * @return line number, 1-based.
   */
  public abstract int lineOf(int offset);
}
