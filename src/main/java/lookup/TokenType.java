package lookup;

/**
 * The tokens of the expression language. Keywords carry the text they are
 * written with; the type keywords are the names of the types.
 */
enum TokenType {
	IDENTIFIER,

	INTEGER_LITERAL,

	FLOAT_LITERAL,

	STRING_LITERAL,

	TRUE_LITERAL("true"),

	FALSE_LITERAL("false"),

	NULL("null"),

	AND("and"),

	BREAK("break"),

	CASE("case"),

	CONST("const"),

	CONTINUE("continue"),

	DEFAULT("default"),

	DO("do"),

	ELSE("else"),

	EXIT("exit"),

	FOR("for"),

	IF("if"),

	IS("is"),

	NOT("not"),

	OR("or"),

	SKIP("skip"),

	SWITCH("switch"),

	THEN("then"),

	TYPE("type"),

	WHEN("when"),

	WHILE("while"),

	$SKIP_CASE("$skipCase"),

	INT08("int08"),

	INT16("int16"),

	INT32("int32"),

	INT64("int64"),

	UINT08("uint08"),

	UINT16("uint16"),

	UINT32("uint32"),

	UINT64("uint64"),

	FLOAT32("float32"),

	FLOAT64("float64"),

	TIMESTAMP("timestamp"),

	MONEY("money"),

	BOOLEAN("boolean"),

	STRING("string"),

	VECTOR("vector"),

	MATRIX("matrix"),

	LIST("list"),

	SEQUENCE("sequence"),

	QUEUE("queue"),

	DEQUE("deque"),

	STACK("stack"),

	SET("set"),

	MAP("map"),

	TUPLE("tuple"),

	UNION("union"),

	ENUM("enum"),

	VOID("void"),

	ASSIGN,

	EQ,

	NEQ,

	LT,

	LTE,

	GT,

	GTE,

	PLUS,

	MINUS,

	STAR,

	SLASH,

	PERCENT,

	BIT_AND,

	BIT_OR,

	BIT_XOR,

	BIT_NOT,

	BIT_LSHIFT,

	BIT_RSHIFT,

	BIT_URSHIFT,

	QUESTION,

	COLON,

	COMMA,

	SEMICOLON,

	DOT,

	AT,

	L_PAREN,

	R_PAREN,

	L_BRACE,

	R_BRACE,

	L_BRACKET,

	R_BRACKET,

	EOF;

	/** The text of a keyword, null for the other tokens */
	final String keyword;

	TokenType() {
		this(null);
	}

	TokenType(final String keyword) {
		this.keyword = keyword;
	}
}
