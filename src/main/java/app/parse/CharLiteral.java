/*
 * Scan exception whose text is the character in single quotes, plus its position.
 */
package app.parse;

public class CharLiteral extends ScanException {
    public CharLiteral (char ch, int line, int column) {
        super("'" + ch + "'", line, column);

    }
}
