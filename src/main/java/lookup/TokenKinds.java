/*
 * Maps the TokenFactory value hooks to fixed TokenType constants: each value method returns the
 * same constant as its typed accessor, so string, integer, identifier and float literals each get
 * exactly one token type.
 */
package lookup;

import app.parse.TokenFactory;

final class TokenKinds implements TokenFactory {
	public TokenType floatLiteral() {
		return TokenType.FLOAT_LITERAL;
	}

	public TokenType identifier() {
		return TokenType.IDENTIFIER;
	}

	public TokenType integerLiteral() {
		return TokenType.INTEGER_LITERAL;
	}

	public TokenType stringLiteral() {
		return TokenType.STRING_LITERAL;
	}

	@Override
	public Object stringValue() {
		return stringLiteral();
	}

	@Override
	public Object integerValue() {
		return integerLiteral();
	}

	@Override
	public Object identifierValue() {
		return identifier();
	}

	@Override
	public Object floatValue() {
		return floatLiteral();
	}
}
