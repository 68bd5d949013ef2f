package app.parse;

import diagnostics.Reporter;
import linemap.LineOffsets;
import linemap.ShiftedLineOffsets;

public abstract class Lexer implements TokenSource {

	protected CharSequence source;
	protected LineOffsets reporter;
	protected String name;
	/**
	 * First offset of the slice; rewind returns here.
	 */
	protected int startIndex;
	protected int endIndex;
	/**
	 * Offset of the last character nextChar returned; it is not updated past the end.
	 */
	protected int tokenStart;
	/**
	 * Offset of the next character; it can pass endIndex after reads beyond the end.
	 */
	protected int cursor;
	protected final Reporter diagnostics;
	private final TokenFactory factory;
	
	/**
	 * setup ends by rewinding the cursor to startIndex.
	 */
	protected Lexer(String name, CharSequence source, int startIndex, int endIndex, TokenFactory factory, Reporter diagnosticListener) {
		this.factory=factory;
		this.diagnostics=diagnosticListener;
		setup(name, source, startIndex, endIndex);
	}

	/* (non-Javadoc)
	 * @see app.parse.TokenSource#seek(app.parse.Position)
	 */
	@Override
	public void seek(Position point) {
		assert point!=null;
		// Accepts only positions made by position(); any other Position type fails the cast. Line
		// starts already recorded are left as they are.
		this.cursor=((OffsetPosition)point).offset;
	}

	/**
	 * A CR LF pair is consumed as one break, returning '\r' and skipping the '\n'.
	 */
	protected char nextChar() throws CharLiteral {
		if(cursor<endIndex) {
			tokenStart=cursor;
			char c=source.charAt(cursor);
			switch(c) {
				case '\n':
				case '\r':
					cursor++;
					skipLineBreak(c);
					break;
				default:
					cursor++;
			}
			return c;
		}
		else {
			// Advancing even past the end keeps back() symmetric, so a helper that over-reads the
			// end can still step back one.
			cursor++;
			return '\uffff';
		}
	}

	/* (non-Javadoc)
	 * @see app.parse.TokenSource#columnOf(int, int)
	 */
	@Override
	public int columnOf(int line, int absolute) {
		return reporter.columnOf(line, absolute);
	}
	
	protected abstract Object keywordFor(String content);

	/* (non-Javadoc)
	 * @see app.parse.TokenSource#lineOf(int)
	 */
	@Override
	public int lineOf(int offset) {
		return reporter.lineOf(offset);
	}
	
	protected boolean isDecimalDigit(char c) {
		return c>='0' && c<='9';
	}

	/**
	 * Matches only the letters a-f and A-F; callers combine it with isDecimalDigit to cover all
	 * hex digits.
	 */
	protected boolean isHexDigit(char c) {
		return (c>='a' && c<='f') || (c>='A' && c<='F'); 
	}

	protected Object readIdentifier(char initial, TokenState state) throws CharLiteral {
		StringBuilder id=new StringBuilder();
		id.append(initial);
		char c;
		while(Character.isJavaIdentifierPart(c=nextChar())) id.append(c);
		back();
		state.text=id.toString();
		Object keyword=keywordFor(state.text);
		//TODO: Optionally intern identifier
		return keyword!=null? keyword: factory.identifierValue();
	}

	/* (non-Javadoc)
	 * @see app.parse.TokenSource#position()
	 */
	@Override
	public Position position() {
		// Saves only the cursor; tokenStart and line data are not captured.
		return new OffsetPosition(cursor);
	}

	/**
	 * Records the offset of the break's last character. Example: in "a\r\nb", the '\r' at 1
	 * records offset 2 and moves the cursor to 3.
	 */
	protected void skipLineBreak(char pivot) {
		if(pivot=='\r') {
			try {
				if(source.charAt(cursor)=='\n') {
					reporter.addLineStart(cursor);
					cursor++;
				}
				else {
					reporter.addLineStart(cursor-1);
				}
			}
			catch(IndexOutOfBoundsException end) {
				reporter.addLineStart(cursor-1);
			}
		}
		else {
			assert pivot=='\n';
			reporter.addLineStart(cursor-1);
		}
	}

	/**
	 * Accumulates the literal's text and returns the float class once a '.', exponent or float
	 * suffix appears, otherwise the integer class. A true floating argument means the caller
	 * already consumed a leading '.', which is prepended. Example: "0x1Fp3f" reads 0, x, 1F; p
	 * makes it floating, 3 is the exponent and f the suffix.
	 */
	protected Object readNumber(char initial, boolean floating, int start, TokenState state) throws CharLiteral {
		StringBuilder num=new StringBuilder();
		boolean zeroLiteral=false;
		if(floating) {
			num.append('.');
		}
		else {
			zeroLiteral=initial=='0';
		}
		
		num.append(initial);
		char c=nextChar();
		boolean hex=false;
		if(c=='x') {
			num.append(c);
			c = nextChar();
			hex=true;
			// An x after a first digit other than 0 is reported, but scanning continues in hex.
			if(!zeroLiteral) {
				diagnostics.reportError(num.toString(), span(start, cursor));
			}
		}
		while(isDecimalDigit(c) || (hex && isHexDigit(c)) || c=='_') {
			num.append(c);
			c=nextChar();
		}
		if(c=='.') {
			num.append(c);
			floating=true;				
			c=nextChar();
			while(isDecimalDigit(c) || (hex && isHexDigit(c)) || c=='_') {
				num.append(c);
				c=nextChar();
			}
		}
		if(c=='E' || c=='e' || (hex && (c=='p' || c=='P'))){
			floating=true;
			num.append(c);
			c=nextChar();
			// An exponent must begin with a sign or digit; otherwise expectOneOf reports and
			// throws.
			if(c=='-' || c=='+' || isDecimalDigit(c)) {
				num.append(c);
				c=nextChar();
			}
			else expectOneOf(c, '-','+');
			while(isDecimalDigit(c)){
				num.append(c);
				c=nextChar();
			}
			if(c=='F' || c=='f' || c=='L' || c=='l') {
				num.append(c);
				//TODO: Handle numeric IEEE?
				c=nextChar();
			}
		}
		else {
			if(floating && (c=='F' || c=='f' || c=='L' || c=='l')) {
				num.append(c);
				//TODO: Handle numeric IEEE?
				c=nextChar();
			}				
		}
		// Steps back over the first character that is not part of the literal.
		back();
		state.text=num.toString();
		return floating? factory.floatValue():factory.integerValue();
	}

	protected final void expectOneOf(char is, char... expected) throws CharLiteral {
		// Fails at the character just read, spanning from tokenStart to the cursor.
		failUnexpected(is, tokenStart, cursor, expected);
	}
	
	/**
	 * Reports a note over the span, then throws a CharLiteral carrying the character and the line
	 * and column of start.
	 */
	protected final void failUnexpected(char is, int start, int endOffset, char... expected) throws CharLiteral {
		diagnostics.reportNote(String.valueOf(is), span(start, endOffset));
		int line=lineOf(start);
		throw new CharLiteral(is, line, columnOf(line, start));
	}
	
	/**
	 * Tells the recognizer to return to the first token in the source,
	 * so to continue recognizing tokens as documented at
	 * {@link #readToken(TokenState)}.
	 */
	public final void rewind() {
		tokenStart=cursor=startIndex;
	}

	protected void skipBlockComment(int start) throws CharLiteral {
		loop: for(char c=nextChar();;c=nextChar()) {
			switch(c) {
				case '*':
					do {
						c = nextChar();
					} while(c=='*');
					if(c=='/') {
						break loop;
					}
					break;
				case '\uffff':
					diagnostics.reportLocation(span(start, cursor));
					break loop;
			}
		}
	}

	/**
	 * Consumes through the first line break, so its line start is recorded, or stops at the end
	 * marker.
	 */
	protected void skipLineComment(int start) throws CharLiteral {
		loop: for(char c=nextChar();c!='\uffff';c=nextChar()) {
			switch(c) {
				case '\r':
				case '\n':
					break loop;
			}
		}
	}

	/**
	 * Reads after the opening quote up to the closing quote, decoding escapes into text. An octal
	 * escape takes up to three digits and \x takes exactly two hex digits. An unknown escape draws
	 * a warning, and the character after the backslash is reread as plain text. Reaching the end
	 * reports a fatal error and returns the text read so far.
	 */
	protected Object readCharLiteral(int start, TokenState state) throws CharLiteral {
		StringBuilder text=new StringBuilder();
		loop: for(char c=nextChar(); ; c=nextChar()) {
			switch(c) {
			case '\'': 
				state.text=text.toString();
				return factory.stringValue();
			case '\\':
				c = nextChar();
				switch(c) {
				case 'f': c='\f'; break;
				case 'n': c='\n'; break;
				case 'r': c='\r'; break;
				case 'b': c='\b'; break;
				case '"': c='\"'; break;
				case '\'': c='\''; break;
				case 't': c='\t'; break;
				case '\\': c='\\'; break;
				default:
					int numberBase=0;
					if(c=='x') {
						numberBase=16;
					}
					else if(Character.isDigit(c)){
						numberBase=8;
						// The digit is pushed back so that the loop below reads it as the first
						// octal digit.
						back();
					}
					else {
						diagnostics.reportWarning("\\"+c, span(start, cursor));
						back();
						continue loop;
					}
					assert numberBase!=0;
					boolean hex = numberBase==16;
					StringBuilder specified=new StringBuilder();
					// The digit count is (32-base)/8: 3 for octal, 2 for hex.
					for(int i=0;i<(32-numberBase)/8;i++) {
						c = nextChar();
						if(!isDecimalDigit(c) && !(hex && isHexDigit(c))) {
							// An octal escape may end early at a non-digit, which is stepped back
							// over. A hex escape short of two hex digits is warned about, and its
							// digits are kept as plain text.
							if(!hex && specified.length()>0) {
								back();
								break;
							}
							diagnostics.reportWarning("\\"+specified.toString()+c, span(start, cursor));
							back();
							text.append(specified);
							continue loop;
						}
						specified.append(c);
					}
					try {
						// Example: \101 parses in base 8 to 65, which is 'A'. The digits 8 and 9
						// pass the digit test but fail here, so they are warned about and kept as
						// text.
						c = (char) Integer.parseInt(specified.toString(), numberBase);
						break;
					}
					catch(NumberFormatException formatFail) {
						diagnostics.reportWarning("\\"+specified.toString()+c, span(start, cursor));
						text.append(specified);
						continue;
					}
				}
				break;
			case '\uffff': 
				diagnostics.reportFatal("\'"+text.toString(), span(start, cursor));
				state.text=text.toString();
				return factory.stringValue();
			}
			text.append(c);
		}
	}

	/**
	 * Undoes one nextChar step; tokenStart and recorded line starts are not restored.
	 */
	protected void back() {
		cursor--;
	}

	/**
	 * Spans keep a reference to the lexer's line table and compute lines when asked, not when
	 * created.
	 */
	protected Span span(int start, int end) {
		return new SourceSpan(name, source, start, end, reporter);
	}

	/**
	 * A slice beginning after offset 0 gets a ShiftedLineOffsets built from the text and start;
	 * otherwise it gets a fresh table.
	 */
	protected void setup(String resourceName, CharSequence text, int start, int end) {
		LineOffsets lineBreaks=start>0? 
					new ShiftedLineOffsets(text, start): 
					new LineOffsets();
		initialize(resourceName, text, start, end, lineBreaks);
	}

	/**
	 * Replaces the text, bounds and line table, then rewinds, so positions taken before no longer
	 * apply.
	 */
	protected void initialize(String resourceName, CharSequence text, int start, int end, LineOffsets offsets) {
		this.name=resourceName;
		this.source=text;
		this.startIndex=start;
		this.endIndex=end;
		this.reporter=offsets;
		rewind();
	}
}
