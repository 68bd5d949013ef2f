package lookup;

import app.diagnostics.MessageReporter;
import app.parse.CharLiteral;
import app.parse.Lexer;
import app.parse.TokenState;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits the text of an expression or a program into the tokens of {@link TokenType}.
 */
final class TokenScanner extends Lexer {
	private static final Map KEYWORDS = new HashMap();

	static {
		for (TokenType type : TokenType.values())
			if (type.keyword != null)
				KEYWORDS.put(type.keyword, type);
		// the 8-bit types are also written as in the dictionaries
		KEYWORDS.put("int8", TokenType.INT08);
		KEYWORDS.put("uint8", TokenType.UINT08);
	}

	/** XML's predefined entity references, read as the characters they stand for */
	private static final String[] ENTITIES = { "&lt;", "&gt;", "&amp;", "&quot;", "&apos;" };
	private static final String ENTITY_CHARS = "<>&\"'";

	/** Where the last character read begins in the text */
	private int charStart;

	TokenScanner(final String name, final CharSequence text, final int begin, final int end,
			final MessageReporter reporter) {
		super(name, text, begin, end, new TokenKinds(), reporter);
	}

	@Override
	protected TokenType keywordFor(final String content) {
		return (TokenType)KEYWORDS.get(content);
	}

	@Override
	public Object readToken(final TokenState state) throws CharLiteral {
		int start;
		char c;
		// skip white space and comments
		for (;;) {
			start = cursor;
			c = nextChar();
			if (c == '/' && cursor < endIndex
					&& (source.charAt(cursor) == '*' || source.charAt(cursor) == '/')) {
				if (nextChar() == '*')
					skipBlockComment(start);
				else
					skipLineComment(start);
			} else if (c == '\uffff' || !Character.isWhitespace(c)) {
				break;
			}
		}

		state.text = null;
		final TokenType type = scan(c, start, state);
		final int end = Math.min(cursor, endIndex);
		if (state.text == null)
			state.text = source.subSequence(Math.min(start, end), end).toString();
		state.location = span(Math.min(start, end), end);
		return type;
	}

	private TokenType scan(final char c, final int start, final TokenState state) throws CharLiteral {
		if (c == '\uffff') {
			back();
			return TokenType.EOF;
		}
		if (Character.isJavaIdentifierStart(c))
			return (TokenType)readIdentifier(c, state);
		if (isDecimalDigit(c))
			return (TokenType)readNumber(c, false, start, state);

		switch (c) {
		case '\'':
			return (TokenType)readCharLiteral(start, state);
		case '.': {
			final char next = nextChar();
			if (isDecimalDigit(next))
				return (TokenType)readNumber(next, true, start, state);
			back();
			return TokenType.DOT;
		}
		case '=':
			return follows('=') ? TokenType.EQ : TokenType.ASSIGN;
		case '!':
			if (!follows('='))
				failUnexpected(c, start, cursor, '=');
			return TokenType.NEQ;
		case '<':
			if (follows('<'))
				return TokenType.BIT_LSHIFT;
			return follows('=') ? TokenType.LTE : TokenType.LT;
		case '>':
			if (follows('>'))
				return follows('>') ? TokenType.BIT_URSHIFT : TokenType.BIT_RSHIFT;
			return follows('=') ? TokenType.GTE : TokenType.GT;
		case '+':
			return TokenType.PLUS;
		case '-':
			return TokenType.MINUS;
		case '*':
			return TokenType.STAR;
		case '/':
			return TokenType.SLASH;
		case '%':
			return TokenType.PERCENT;
		case '&':
			return TokenType.BIT_AND;
		case '|':
			return TokenType.BIT_OR;
		case '^':
			return TokenType.BIT_XOR;
		case '~':
			return TokenType.BIT_NOT;
		case '?':
			return TokenType.QUESTION;
		case ':':
			return TokenType.COLON;
		case ',':
			return TokenType.COMMA;
		case ';':
			return TokenType.SEMICOLON;
		case '@':
			return TokenType.AT;
		case '(':
			return TokenType.L_PAREN;
		case ')':
			return TokenType.R_PAREN;
		case '{':
			return TokenType.L_BRACE;
		case '}':
			return TokenType.R_BRACE;
		case '[':
			return TokenType.L_BRACKET;
		case ']':
			return TokenType.R_BRACKET;
		default:
			failUnexpected(c, start, cursor);
			return TokenType.EOF;
		}
	}

	/** Reads an entity reference of the text as one character; spans keep pointing at the raw text */
	@Override
	protected char nextChar() throws CharLiteral {
		charStart = cursor;
		final char c = super.nextChar();
		if (c == '&')
			for (int i = 0; i < ENTITIES.length; i++) {
				final int end = charStart + ENTITIES[i].length();
				if (end <= endIndex && ENTITIES[i].contentEquals(source.subSequence(charStart, end))) {
					cursor = end;
					return ENTITY_CHARS.charAt(i);
				}
			}
		return c;
	}

	@Override
	protected void back() {
		cursor = charStart;
	}

	/** Takes the next character if it is the expected one */
	private boolean follows(final char expected) throws CharLiteral {
		if (nextChar() == expected)
			return true;
		back();
		return false;
	}
}
