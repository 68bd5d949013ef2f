package linemap;

import java.util.Arrays;

/**
 * A mapping from the character offsets within a string to the lines and columns
 * of a corresponding file.
 */
public class LineOffsets implements LineMap {

  private int[] lineStarts = new int[256]; 
  private int count = 0;

  /**
   * Returns the column in the given line, which contains the given character offset in the file.
   * @param line the line number, 1-based.
   * @param offset the character offset relative from the beginning of the file, 0-based.
   * @return the column number.
   */
  public int columnOf(int line, int offset) {
     if(line > 1) {
       int idx = line - 2;
       if(idx >= lineStarts.length) {
         return offset - lineStarts[lineStarts.length - 1];
       }
       return offset - lineStarts[idx];
     }
     // Columns are 1-based, so offset 0 is column 1.
     return offset + 1;
   }

  /**
   * Returns the line that contains the given character offset in the file.
   * @param offset the character offset relative from the beginning of the file, 0-based.
   * @return line number, 1-based.
   */
  public int lineOf(final int offset) {
     if(count == 0) {
       return 1;
     }
     int l = 0; 
     int r = count-1;
     int m = l;
     while(l <= r) {
       m = l + (r - l)/2;
       int iOffs = lineStarts[m];
       if(offset < iOffs) {
         r = m-1;
       } else if(offset > iOffs) {
         l = m+1;
       } else {
         return m + 1;
       }
     }
     if(offset < lineStarts[m]) {
       return m + 1;
     }
     return m + 2;
   }

  public void addLineStart(final int linestart) {
    // A value not above the last one is ignored, which keeps the array sorted for the search.
    if(count > 0 && lineStarts[count-1] >= linestart) {
      return;
    }
    int s = lineStarts.length;
    if(count == s) {
      lineStarts = Arrays.copyOf(lineStarts, s + 250);
    }
    lineStarts[count++] = linestart;
  }
}
