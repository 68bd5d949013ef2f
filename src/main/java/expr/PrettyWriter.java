/*
 * Writes tokens into a StringBuilder while tracking the column, the indentation and a pending
 * separating space. Callers indent or outdent by the configured width, write tokens and call
 * newline. newline emits a line break only when something was written since the last one.
 */
package expr;

class PrettyWriter {
	int column;
	int indentTarget;
	private final int indentWidth;
	int lines;
	private final String SEPARATOR = "\n";
	private boolean pendingSpace;
	int indentLevel;
	/**
	 * Set to 1 right after a line break and cleared when a token or space is written, which makes
	 * repeated newline calls collapse into one.
	 */
	private int lineStart;
	private final StringBuilder out;
	
	PrettyWriter(StringBuilder out, PrintOptions options) {
		this.out = out;
		this.column = 1;
		this.indentTarget = 0;
		this.indentWidth = options.indentWidth; }
	void indent() {
		indentTarget += indentWidth;
		indentLevel++; }
	void padToIndent() {
		// Columns start at 1, so with an indent target of 4 this pads columns 1 through 4 and the
		// token starts at column 5.
		while (column <= indentTarget) {
			out.append(' ');
			column++;
			pendingSpace = false; } }
	void newline() {
		if (lineStart >= 1)
			column = 1;
		else {
			out.append(SEPARATOR);
			lines++;
			lineStart = 1;
			column = 1;
			pendingSpace = false; } }
	void writeSpaceIfPending() {
		if (!pendingSpace)
			return;
		else {
			lineStart = 0;
			out.append(' ');
			column++;
			pendingSpace = false; } }
	void write(String token) {
		writeToken(token, false); }
	void writeToken(String token, boolean startsNewIdentifier) {
		assert !token.contains(SEPARATOR);
		lineStart = 0;
		if (indentTarget != 0)
			padToIndent();
		// A space separates tokens only when the caller marks a new identifier and the previous
		// write left a space pending.
		if (startsNewIdentifier)
			writeSpaceIfPending();
		out.append(token);
		column += token.length();
		pendingSpace = true; }
	void setIndent(int pad, int level) {
		// Example: pad 2, level 3 and width 4 give a target of 14 and an indent level of 14/4 = 3.
		indentTarget = pad + level * indentWidth;
		this.indentLevel = indentTarget / indentWidth; }
	void outdent() {
		indentTarget -= indentWidth;
		indentLevel--; } }
