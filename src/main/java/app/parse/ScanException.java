/*
 * Scanner error whose message ends in line and column, for example "msg at 3 : 7".
 */
package app.parse;

public class ScanException extends Exception {

	public ScanException(String message, int line, int column) {
		super(message+" at "+line+" : "+column);
	}

}
