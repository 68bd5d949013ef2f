/*
 * Recursive-descent parser that turns a token stream into statement, expression and type trees,
 * resolving names and types against an Environment and building nodes through an ErrorTranslator
 * factory. Each of the three public entry points calls setup for a text range, parses, hands any
 * ParseException2 to reportError before rethrowing it, and calls reset in a finally block.
 * Expressions descend by precedence from parseConditional through the or, and, bitwise, equality,
 * relational, shift, additive and multiplicative levels to parseUnary and parseUnaryPrimary.
 * Ambiguous constructs are tried with checkpoint and restore, while the labels stack, scope and
 * lastTokenPos are shared across the recursive calls.
 */
package lookup;

import app.parse.BaseParser;
import app.parse.Checkpoint;
import app.parse.ParseException2;
import app.parse.ParseFailure;
import app.parse.Span;
import app.parse.SourceSpan;
import app.parse.UnexpectedTokenException;
import app.diagnostics.MessageReporter;

import app.workflow.Context;
import app.workflow.DuplicateChildException;
import app.workflow.ErrorDetailException;
import app.workflow.FieldReferenceException;
import app.workflow.NodeNotFoundException;
import app.workflow.RewriteException;
import app.workflow.RuleException;
import app.workflow.StateException;
import app.workflow.TypeMismatchException;
import app.workflow.TypedException;
import app.workflow.ReferenceException;
import app.workflow.UnknownNodeException;
import app.workflow.UnknownTypeException;
import app.workflow.WorkflowException;
import app.workflow.WorkflowRuntimeException;

import types.ArrayType;
import types.AbstractMapType;
import types.CollectionType;
import types.DataType;
import types.EnumType;
import types.StringType;
import types.TupleType;
import types.UnionField;
import types.UnionType;
import types.ValueHolder;

import expr.BinaryExpr;
import expr.BinaryOp;
import expr.ListExpr;
import expr.BoolLiteral;
import expr.Identifier;
import expr.WrapperExpr;
import expr.NamedAssign;
import expr.DuplicateNameException;
import expr.DuplicateMemberException;
import expr.NullExpr;
import expr.EnumConstant;
import expr.EvaluationException;
import expr.NullExpr2;
import expr.ListExpr2;
import expr.ColumnRef;
import expr.WrapperExpr2;
import expr.ColumnAccess;
import expr.NumericConstant;
import expr.CaseExpr;
import expr.ExpressionBuilder;
import expr.CaseExpression;
import expr.BinaryExpression;
import expr.NoOpNode;
import expr.ConstantBase;
import expr.NameNode;
import expr.ExprBase;
import expr.ErrorExpr;
import expr.BaseExpr2;
import expr.TypedPlaceholder;
import expr.SymbolTable;
import expr.ScopedNode;
import expr.Copyable;
import expr.IfStatement;
import expr.LongLiteral;
import expr.Value;
import expr.InitializerExpression;
import expr.InitializerValue;
import expr.ConstantReference;
import expr.NamedReference;
import expr.Node2;
import expr.Indexable;
import expr.Expression;
import expr.ExpressionException;
import expr.FunctionDeclaration;
import expr.Symbol;
import expr.Selector2;
import expr.ExpressionPair;
import expr.ObjectExpression;
import expr.ObjectValue;
import expr.IncompatibleTypesException;
import expr.OperationException;
import expr.UnaryOp;
import expr.ColumnRef2;
import expr.CastExpr;
import expr.TypeErrorException;
import expr.VoidExpr;
import expr.NullExpr3;
import expr.Statement;
import expr.StringValue;
import expr.SwitchStatement;
import expr.ConditionalExpr;
import expr.DoWhileStatement;
import expr.ColoringBase;
import expr.ConstructorCall;
import expr.AssignExpr;
import expr.Access;
import expr.ArrayInitializer;
import expr.ListValue;
import expr.ArrayAccess;
import expr.LocalVariable;
import expr.ListExpr3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Token access comes from BaseParser: value() peeks at the current token, takeValue() consumes it,
 * release(t) consumes a required token, and currentText() and currentLocation() describe the token
 * consumed last, as their use throughout shows.
 */
public class Parser extends BaseParser {
    /**
     * Shared empty argument array returned by parseArgs for an empty "()", so calls without
     * arguments need no new array.
     */
    private static final Expression[] NO_ARGS = new Expression[0];
    /**
     * Created in setup and set back to null in reset, so it is only usable between those two
     * calls; every AST node with semantic checks is built through it.
     */
    private ExpressionBuilder factory;
    /**
     * Symbol environment supplied by the caller of an entry point; blocks and for loops push and
     * pop scopes on it, and it also carries the expected-type hint read by parseConditional and
     * parseExpressionText.
     */
    private Environment scope;
    /**
     * Counter behind newLabel; reset does not clear it, so synthetic label numbers keep rising
     * across parses on the same instance.
     */
    private int labelCounter = 0;
    /**
     * Stack of enclosing labelled constructs, pushed and popped by parseStatement; parseBreak,
     * parseContinue and parseOptionalName read it to choose or check a jump target.
     */
    private final ScopeStack labels = new ScopeStack();
    /**
     * Sink for diagnostics; many problems are reported here while parsing continues, instead of
     * being thrown.
     */
    private final MessageReporter errors;
    /**
     * One-element out-parameter that parseType fills with the span of the type text it read;
     * callers such as parseConst, parseDeclaration and parseUnary read slot 0 right after the
     * call, before any later parseType overwrites it.
     */
    private final Span[] lastTokenPos = new Span[1];

    public Parser(MessageReporter errors) {
        this.errors = errors;
    }
    /**
     * Left-associative loop, so "a - b + c" becomes add(subtract(a, b), c). Because Java evaluates
     * arguments left to right, currentLocation() here is taken after the right operand has been
     * parsed, unlike the other binary levels, which record the location before parsing it.
     */
    private Expression parseAdditive() throws ParseException2 {

        Expression expr = parseMultiplicative();

        loop: while (true) {
            // Any token other than plus or minus ends the chain and is left for the caller.
            switch ((TokenType) value()) {
                case MINUS:
                    takeValue();
                    expr = factory.subtract(expr, parseMultiplicative(), currentLocation());
                    break;
                case PLUS:
                    takeValue();
                    expr = factory.add(expr, parseMultiplicative(), currentLocation());
                    break;
                default:
                    break loop;
            }
        }
        return expr;
    }

    /**
     * Builds a "type[n]{...}" literal from parseUnary: the brace initializer is parsed against the
     * array type and wrapped in a ConstructorCall.
     */
    private Expression parseArrayValue(ArrayType arrayType) throws ParseException2 {
        Indexable init = parseArrayInit(arrayType);
        ConstructorCall call = new ConstructorCall(init);
        return call;
    }

    /**
     * Reads one or more "[size]" suffixes; each size is parsed as an expression and evaluated at
     * once, so it must reduce to a LongLiteral constant such as a literal or a named const.
     */
    private ArrayType parseArrayType(DataType innerElement, Span[] span) throws ParseException2 {
        int[] dims = new int[3];
        int count = 0;

        do {
            release(TokenType.L_BRACKET);
            Expression expr = parseScopedTernary();
            try {
                // A dimension whose evaluation throws is reported and skipped, so count does not
                // grow and the resulting type has one dimension fewer.
                int elems = ((LongLiteral) expr.evaluate(scope)).toInt();
                // dims starts with room for three sizes and, when full, is copied to count + 2
                // slots, e.g. a fourth dimension grows it from 3 to 5.
                if (count == dims.length) {
                    dims = Arrays.copyOf(dims, count + 2);
                }
                dims[count++] = elems;
            } catch (EvaluationException e) {
                errors.reportEof(expr.getSpan());
            }
            release(TokenType.R_BRACKET);
        } while (value() == TokenType.L_BRACKET);

        // The slot is replaced, not merged, so after this call it holds only the location of the
        // last closing bracket.
        if (span != null) {
            span[0] = currentLocation();
        }

        ArrayType array = null;
        // Types are built innermost first: for "int[2][3]" the loop makes ArrayType(int, 3) and
        // then ArrayType(that, 2), so the first bracket is the outermost dimension. If no
        // dimension evaluated, count is 0 and null is returned.
        for (int k = count - 1; k >= 0; --k) {
            innerElement = array = new ArrayType(innerElement, dims[k]);
        }

        return array;
    }

    /**
     * Parses "{e1, e2, ...}" for an array type; nested braces are parsed by parseValueOf against
     * the element type, and other elements are cast to it. Commas are optional and a trailing
     * comma is accepted, because one is consumed only when present.
     */
    private Indexable parseArrayInit(ArrayType arrayType) throws ParseException2 {
        release(TokenType.L_BRACE);
        Span start = currentLocation();
        List<Expression> initializers = new ArrayList<>();
        boolean good = true;
        DataType elemType = arrayType.getElement();
        while (value() != TokenType.R_BRACE) {
            Expression expr = null;
            if (value() == TokenType.L_BRACE) {
                expr = parseValueOf(elemType);
            } else {
                expr = parseFullExpression();
                expr = factory.cast(expr, elemType, true);
            }
            // Constant folding stops at the first TypeErrorException: good turns false and later
            // elements are kept unevaluated, while any other EvaluationException aborts the parse
            // at that element's span.
            if (good) {
                try {
                    expr = expr.evaluate(scope);
                } catch (TypeErrorException e) {
                    good = false;
                } catch (EvaluationException e) {
                    throw new ParseException2(e, expr.getSpan());
                }
            }

            initializers.add(expr);

            if (value() == TokenType.COMMA) {
                takeValue();
            }
        }
        release(TokenType.R_BRACE);
        // The declared length is dropped and the type rebuilt from the element count, so "{1, 2,
        // 3}" against int[5] yields an array type of length 3.
        arrayType = new ArrayType(elemType, initializers.size());
        Indexable init;
        // A fully folded list becomes a constant ListValue; otherwise an ArrayInitializer keeps
        // the expressions for evaluation later.
        if (good) {
            init = new ListValue(arrayType, initializers);
        } else {
            init = new ArrayInitializer(arrayType, initializers);
        }
        init.setSpan(start.merge(currentLocation()));
        return init;
    }
    /**
     * Tries an assignment first and, only on UnexpectedTokenException, rewinds to the checkpoint
     * and parses a plain expression; other parse errors from the assignment attempt propagate
     * unchanged.
     */
    private Expression parseExpression() throws ParseException2 {
        Checkpoint fork = checkpoint();
        try {
            return parseAssignment();
        } catch (UnexpectedTokenException e) {
            restore(fork);
            return parseFullExpression();
        }
    }

    /**
     * Parses "target = value". Because the right side is parsed with parseExpression, assignments
     * chain to the right: "a = b = 1" assigns b first and then a.
     */
    private AssignExpr parseAssignment() throws ParseException2 {
        BaseExpr2 left = parseNameRef();
        release(TokenType.ASSIGN);
        // The old hint is saved so the finally block can put it back even when parsing the right
        // side throws; unsupportedType is the call paired with getExpectedType to swap that hint,
        // here set to the target's type while the right side is parsed.
        DataType oldHint = scope.getExpectedType();
        try {
            scope.unsupportedType(left.getType());
            Expression right = parseExpression();
            // The right side is converted to the target type with the true flag used for every
            // implicit conversion in this parser; explicit cast syntax in parseCast passes false.
            AssignExpr expr = new AssignExpr(left, factory.cast(right, left.getType(), true));
            expr.setSpan(left.getSpan().merge(right.getSpan()));
            // A target that is not assignable is only reported; the AssignExpr is still returned
            // so parsing carries on.
            if (!left.isAssignable()) {
                errors.reportSync(left.getSpan());
            }
            return expr;
        } finally {
            scope.unsupportedType(oldHint);
        }
    }

    /**
     * Wraps an assignment as a statement and gives the wrapper the same span.
     */
    private WrapperExpr2 parseAssignStmt() throws ParseException2 {
        AssignExpr assign = parseAssignment();
        WrapperExpr2 s = new WrapperExpr2(assign);
        s.setSpan(assign.getSpan());
        return s;
    }

    /**
     * Sits below equality in the chain, so "a & b == c" groups as a & (b == c); the loop keeps the
     * operator left-associative.
     */
    private Expression parseBitAnd() throws ParseException2 {
        Expression expr = parseEquality();

        while (value() == TokenType.BIT_AND) {
            takeValue();
            Span location = currentLocation();
            expr = factory.bitAnd(expr, parseEquality(), location);
        }

        return expr;
    }

    /**
     * Lowest of the three bitwise levels: "a | b ^ c & d" groups as a | (b ^ (c & d)).
     */
    private Expression parseBitOr() throws ParseException2 {
        Expression expr = parseBitXor();

        while (value() == TokenType.BIT_OR) {
            takeValue();
            Span location = currentLocation();
            expr = factory.bitOr(expr, parseBitXor(), location);
        }

        return expr;
    }

    /**
     * Between bitwise or and bitwise and; left-associative like the levels around it.
     */
    private Expression parseBitXor() throws ParseException2 {
        Expression expr = parseBitAnd();

        while (value() == TokenType.BIT_XOR) {
            takeValue();
            Span location = currentLocation();
            expr = factory.bitXor(expr, parseBitAnd(), location);
        }

        return expr;
    }

    /**
     * Parses "{ statements }" in a fresh scope, so names declared inside disappear after the
     * block; the finally block pops the scope even when a statement fails. label is null for an
     * unlabelled block.
     */
    private Statement parseBlock(String label) throws ParseException2 {
        release(TokenType.L_BRACE);
        Span span = currentLocation();
        scope.pushEmptyScope();
        try {
            List<Statement> statements = parseUntil(TokenType.R_BRACE);
            release(TokenType.R_BRACE);
            ListExpr b = new ListExpr(label, statements);
            b.setSpan(span.merge(currentLocation()));
            return b;
        } finally {
            scope.popScope();
        }
    }

    /**
     * Without a name, break targets the innermost entry on the labels stack, whatever its kind, so
     * it can leave a labelled block or if as well as a loop or switch; with an empty stack the
     * missing target is reported.
     */
    private Identifier parseBreak() throws ParseException2 {
        release(TokenType.BREAK);
        Span span = currentLocation();
        String name = parseOptionalName();
        span = span.merge(currentLocation());
        if (name == null) {
            if (labels.isEmpty()) {
                errors.reportBegin(span);
            } else {
                name = labels.peek().name;
            }
        }
        assert name != null;
        Identifier x = factory.parameter(name);
        x.setSpan(span);
        return x;
    }

    /**
     * Parses the call-like cast "type(expr)" or "type(expr, \"template\")", where the optional
     * string literal becomes a StringValue passed to the factory. The span runs from the type text
     * to the closing parenthesis.
     */
    private Expression parseCast(DataType type, Span typeLocation) throws ParseException2 {
        release(TokenType.L_PAREN);
        Expression expr = parseExpression();
        StringValue template = null;
        if (value() == TokenType.COMMA) {
            takeValue();
            release(TokenType.STRING_LITERAL);
            template = StringValue.of(currentText());
            template.setSpan(currentLocation());
        }
        release(TokenType.R_PAREN);
        expr = factory.cast(expr, type, false, template);
        expr.setSpan(typeLocation.merge(currentLocation()));
        return expr;
    }

    /**
     * Reads the element type of "kind<T, N>" together with the comma that must follow it, leaving
     * the size for parseIntConstant.
     */
    private DataType parseTypeArgument() throws ParseException2 {
        DataType contents = parseType(true, null);
        release(TokenType.COMMA);
        return contents;
    }
    /**
     * Handles two forms: "case when c then x ... else y" and the ternary "c ? x : y". Conditions
     * are parsed at the or level, so an assignment or nested ternary inside one needs parentheses,
     * while branches go through parseExpression and may hold both.
     */
    private Expression parseConditional() throws ParseException2 {
        if (value() == TokenType.CASE) {
            takeValue();
            Span start = currentLocation();

            List<ConditionalExpr> test = new ArrayList<>();
            // The while loop accepts zero when clauses, so "case else y" parses; the else part is
            // always required by the release after the loop.
            while (value() == TokenType.WHEN) {
                takeValue();
                Span whenStart = currentLocation();
                Expression when = parseOr();
                release(TokenType.THEN);
                Expression then = parseExpression();
                ConditionalExpr cond = new ConditionalExpr(when, then);
                cond.setEndSpan(whenStart.merge(then.getSpan()));
                test.add(cond);
            }
            release(TokenType.ELSE);
            Expression otherwise = parseExpression();
            Expression ternary = factory.caseWhenList(test, otherwise);
            ternary.setSpan(start.merge(otherwise.getSpan()));
            return ternary;
        } else {
            // For the ternary, parsing the else branch with parseExpression nests to the right: "a
            // ? b : c ? d : e" is a ? b : (c ? d : e).
            Expression test = parseOr();

            if (value() == TokenType.QUESTION) {
                takeValue();
                Expression then = parseExpression();
                // Only the ternary branches are converted to the expected-type hint; branches of
                // the case-when form are passed to the factory as parsed.
                if (scope.getExpectedType() != null) {
                    then = factory.cast(then, scope.getExpectedType(), true);
                }
                release(TokenType.COLON);
                Expression otherwise = parseExpression();
                if (scope.getExpectedType() != null) {
                    otherwise = factory.cast(otherwise, scope.getExpectedType(), true);
                }
                Expression ternary = factory.caseWhenElse(test, then, otherwise);
                ternary.setSpan(test.getSpan().merge(otherwise.getSpan()));
                return ternary;
            } else {
                return test;
            }
        }
    }

    /**
     * Consumes an identifier and resolves it through scope.lookupType; an unknown name yields
     * null, which parseIntConstant reports at the current location.
     */
    private Value parseIdentifierRef() throws ParseException2 {
        release(TokenType.IDENTIFIER);
        try {
            return scope.lookupType(currentText());
        } catch (UnknownNodeException e) {
            return null;
        }
    }

    /**
     * Parses "const type a = v, b = {…};". The type is required, and the loop stops at a semicolon
     * or end of input without consuming it; parseUntil takes the semicolon.
     */
    private NoOpNode parseConst() throws ParseException2 {
        release(TokenType.CONST);
        Span start = currentLocation();
        DataType type = parseType(true, lastTokenPos);

        if (type == null) {
            throw newFailure();
        }
        List<ConstantBase> constants = new ArrayList<>();
        do {
            release(TokenType.IDENTIFIER);
            String name = currentText();

            switch ((TokenType) value()) {
                case ASSIGN:
                    takeValue();
                    Value value;
                    // A brace value is parsed against an array or tuple type; only a fully folded
                    // result (ListValue or ObjectValue) is stored, otherwise value stays null when
                    // the constant is registered.
                    if (value() == TokenType.L_BRACE) {
                        value = null;
                        Indexable init;
                        switch (type.getKind()) {
                            case ARRAY:
                                init = parseArrayInit((ArrayType) type);
                                if (init instanceof ListValue) {
                                    value = (ListValue) init;
                                }
                                break;
                            case TUPLE:
                                ScopedNode init1 = parseTupleValue((TupleType) type);
                                if (init1 instanceof ObjectValue) {
                                    value = (ObjectValue) init1;
                                }
                                break;
                            default:
                                assert false;
                                break;
                        }
                        if (!type.isVariableLength()) {

                        }
                        try {
                            // newScope registers the name; a StateException from it is reported
                            // with a span from the const keyword to the current token, and the
                            // constant is left out of the list.
                            constants.add(scope.newScope(name, value));
                        } catch (StateException e) {
                            errors.reportSource(name, start.merge(currentLocation()));
                        }
                    } else {
                        try {
                            value = parseConstValue();
                            constants.add(scope.newScope(name, value));
                        } catch (TypeErrorException se) {
                            se.printStackTrace();
                        } catch (StateException e) {
                            errors.reportSource(name, start.merge(currentLocation()));
                        }
                    }
                    break;
                // A name with no initializer falls through these cases and is not added to
                // constants.
                case SEMICOLON:
                case COMMA:
                    break;
                default:
                    break;
            }
            if (value() == TokenType.COMMA) {
                takeValue();
            }
        } while (value() != TokenType.SEMICOLON && value() != TokenType.EOF);
        NoOpNode l = new NoOpNode(type, constants);
        // With no registered constants the span ends at the current token; otherwise it ends at
        // the last constant's span.
        l.setSpan(constants.isEmpty() ? start.merge(currentLocation())
                : start.merge(constants.get(constants.size() - 1).getSpan()));
        return l;
    }
    /**
     * Parses a conditional in a pushed scope and folds it to a Value. TypeErrorException is caught
     * before the general EvaluationException so it reaches the caller unchanged, and any other
     * evaluation failure becomes a ParseException2 at the expression's span.
     */
    private Value parseConstValue() throws ParseException2, TypeErrorException {
        Expression expr = this.parseScopedTernary();
        try {
            return expr.evaluate(scope);
        } catch (TypeErrorException e) {
            throw e;
        } catch (EvaluationException e) {
            throw new ParseException2(e, expr.getSpan());
        }
    }

    /**
     * Without a name, continue only takes the innermost label when that entry is a loop kind; an
     * innermost block, if or switch is reported. An explicit name is checked only for presence on
     * the stack by parseOptionalName.
     */
    private NameNode parseContinue() throws ParseException2 {
        release(TokenType.CONTINUE);
        Span span = currentLocation();
        String name = parseOptionalName();
        span = span.merge(currentLocation());
        if (name == null) {
            if (!labels.isEmpty() && labels.peek().kind.isLoop()) {
                name = labels.peek().name;
            } else {
                errors.reportStop(span);
            }
        }

        assert name != null;
        NameNode c = factory.column(name);
        c.setSpan(span);

        return c;
    }

    /**
     * Reads one type specification, or rewinds to the checkpoint and returns null when the first
     * token does not start one, so callers such as parseUnary and parseStatement can try other
     * readings. With arrays true, trailing brackets make an array type; span, when given, receives
     * the type's source range.
     */
    private DataType parseType(boolean arrays, Span[] span) throws ParseException2 {
        DataType type = null;
        Checkpoint fork = checkpoint();
        TokenType token = (TokenType) takeValue();

        if (span != null) {
            span[0] = currentLocation();
        }

        switch (token) {
            case INT08:
                type = DataType.INT8_TYPE;
                break;
            case INT16:
                type = DataType.INT16_TYPE;
                break;
            case INT32:
                type = DataType.INT32_TYPE;
                break;
            case INT64:
                type = DataType.INT64_TYPE;
                break;
            case UINT08:
                type = DataType.UINT8_TYPE;
                break;
            case UINT16:
                type = DataType.UINT16_TYPE;
                break;
            case UINT32:
                type = DataType.UINT32_TYPE;
                break;
            case UINT64:
                type = DataType.UINT64_TYPE;
                break;
            case FLOAT32:
                type = DataType.FLOAT32_TYPE;
                break;
            case FLOAT64:
                type = DataType.FLOAT64_TYPE;
                break;
            case TIMESTAMP:
                type = DataType.TIMESTAMP_TYPE;
                break;
            case MONEY:
                type = DataType.MONEY_TYPE;
                break;
            case BOOLEAN:
                type = DataType.BOOLEAN_TYPE;
                break;
            case STRING:
                // A length of 0, which parseIntConstant also returns for "?", selects the default
                // string length; "string(8)" gives a length-8 type.
                int len = parseStringLength();
                if (len == 0) {
                    type = StringType.defaultLength();
                } else {
                    type = StringType.withLength(len);
                }
                break;
            case VECTOR:
                assert false;
                break;
            case MATRIX:
                assert false;
                break;
            case LIST:
                release(TokenType.LT);
                // Java evaluates arguments left to right, so the element type and comma are read
                // before the size, matching "list<T, N>".
                type = CollectionType.LIST_TYPE.create(parseTypeArgument(), parseIntConstant(TokenType.GT));
                break;
            case SEQUENCE:
                release(TokenType.LT);
                type = CollectionType.SEQUENCE_TYPE.create(parseTypeArgument(), parseIntConstant(TokenType.GT));
                break;
            case QUEUE:
                release(TokenType.LT);
                type = CollectionType.QUEUE_TYPE.create(parseTypeArgument(), parseIntConstant(TokenType.GT));
                break;
            case DEQUE:
                release(TokenType.LT);
                type = CollectionType.DEQUE_TYPE.create(parseTypeArgument(), parseIntConstant(TokenType.GT));
                break;
            case STACK:
                release(TokenType.LT);
                type = CollectionType.STACK_TYPE.create(parseTypeArgument(), parseIntConstant(TokenType.GT));
                break;
            case SET:
                release(TokenType.LT);
                type = CollectionType.SET_TYPE.create(parseTypeArgument(), parseIntConstant(TokenType.GT));
                break;
            // Maps take three arguments, "map<K, V, N>", each type and the first two commas read
            // in source order.
            case MAP:
                release(TokenType.LT);
                DataType key = parseType(true, null);
                release(TokenType.COMMA);
                DataType value = parseType(true, null);
                release(TokenType.COMMA);
                type = CollectionType.MAP_TYPE.create(key, value, parseIntConstant(TokenType.GT));
                break;
            case TUPLE:
                type = parseTupleType(span);
                break;
            case UNION:
                // UNION and VOID return at once, so their types skip the span merge and the
                // array-suffix check below.
                return parseUnionType(span);
            case ENUM:
                type = parseEnumType(span);
                break;
            case VOID:
                return DataType.VOID_TYPE;
            // A name is first tried as a declared type; when lookup fails, control falls from the
            // catch into the default case, which rewinds and returns null so the identifier can be
            // reread as a value.
            case IDENTIFIER:
                try {
                    type = scope.lookupValue(currentText());
                    break;
                } catch (UnknownTypeException e) {
                    // undeclared or wrong type
                }
            default:
                // not a type spec
                restore(fork);
                return null;
        }
        if (span != null) {
            span[0] = span[0].merge(currentLocation());
        }
        // parseSuffixes passes arrays as false so that in "x@type[i]" the bracket is read as the
        // index, not as an array dimension.
        if (arrays && value() == TokenType.L_BRACKET) {
            type = parseArrayType(type, span);
        }
        return type;
    }

    /**
     * Dispatches on the leading token: "const …", "type Name = typeSpec", or a variable or
     * function declaration starting with a type. A missing type raises the failure from
     * newFailure, from which parseStatement and parseFor recover by trying other statement forms.
     */
    private ExprBase parseDeclaration(DeclarationLevel level) throws ParseException2 {
        ExprBase decl = null;
        switch ((TokenType) value()) {
            case CONST:
                return parseConst();
            case TYPE: {
                takeValue();
                Span start = currentLocation();
                release(TokenType.IDENTIFIER);
                String typeName = currentText();
                Span typeNameSpan = currentLocation();
                release(TokenType.ASSIGN);
                DataType type = parseType(true, lastTokenPos);
                try {
                    // Name and type are passed to scope.typeError; a TypeMismatchException from it
                    // is reported at the name, and the placeholder is still returned.
                    scope.typeError(typeName, type);
                } catch (TypeMismatchException f) {
                    errors.reportType(typeName, typeNameSpan);
                }
                TypedPlaceholder placeholder = new TypedPlaceholder(typeName, type);
                // lastTokenPos was filled by the parseType call above, so the placeholder spans
                // from the type keyword to the end of the type text.
                placeholder.setSpan(start.merge(lastTokenPos[0]));
                return placeholder;
            }
            default: {
                DataType type = parseType(true, lastTokenPos);

                if (type == null) {
                    throw newFailure();
                }
                Span span = lastTokenPos[0];

                // Local declarations are always variable lists; at other levels one identifier is
                // peeked and an opening parenthesis after it selects a function declaration.
                if (level == DeclarationLevel.LOCAL) {
                    decl = parseVarList(type);
                } else {
                    Checkpoint needle = checkpoint();
                    release(TokenType.IDENTIFIER);
                    if (value() == TokenType.L_PAREN) {
                        // Both branches restore the checkpoint so the chosen parser consumes the
                        // identifier itself.
                        restore(needle);
                        decl = parseSimpleIdentifier(type);
                    } else {
                        restore(needle);
                        decl = parseVarList(type);
                    }
                }
                decl.setEndSpan(span);
                return decl;
            }
        }

    }
    /**
     * Turns a local declaration into a statement node with the same span.
     */
    private Statement parseLocalDecl() throws ParseException2 {

        ExprBase d = parseDeclaration(DeclarationLevel.LOCAL);
        WrapperExpr g = new WrapperExpr(d);
        g.setSpan(d.getSpan());
        return g;
    }

    /**
     * Parses "do statement while (condition)"; the label is never null here because parseStatement
     * makes one for unlabelled loops, and any trailing semicolon is left to parseUntil.
     */
    private Statement parseDoWhile(String label) throws ParseException2 {
        release(TokenType.DO);
        Span start = currentLocation();
        Statement inner = parseStatement();
        release(TokenType.WHILE);
        release(TokenType.L_PAREN);
        Expression test = parseFullExpression();
        release(TokenType.R_PAREN);
        NamedAssign node = factory.namedArg(label, inner, test);
        node.setSpan(start.merge(currentLocation()));
        return node;
    }
    /**
     * A lone semicolon becomes a NullExpr at its location.
     */
    private NullExpr parseEmptyStatement() throws ParseException2 {
        release(TokenType.SEMICOLON);
        NullExpr n = new NullExpr();
        n.setSpan(currentLocation());
        return n;
    }

    /**
     * Parses "enum { A, B = 5, C }" with the scope's "int" type as base; an empty body is allowed.
     * If "int" cannot be found, a plain Error is thrown rather than a parse error.
     */
    private DataType parseEnumType(Span[] span) throws ParseException2 {
        if (span != null) {
            span[0] = currentLocation();
        }

        DataType base;
        try {
            base = scope.lookupValue("int");
        } catch (UnknownTypeException e) {
            throw new Error(e);
        }
        EnumType enm = new EnumType(base);

        release(TokenType.L_BRACE);
        if (value() != TokenType.R_BRACE) {
            parseEnumMember(enm);
            // Commas between members are optional and a trailing comma before the closing brace is
            // accepted.
            while (true) {
                if (value() == TokenType.COMMA) {
                    takeValue();
                }
                if (value() == TokenType.R_BRACE) {
                    break;
                }
                parseEnumMember(enm);
            }
        }
        release(TokenType.R_BRACE);

        if (span != null) {
            span[0] = span[0].merge(currentLocation());
        }
        return enm;
    }

    /**
     * Each member is added to the enum and registered in scope before the next one is read, so a
     * later initializer can refer to it, e.g. "B = A + 1" evaluates with A already known.
     */
    private void parseEnumMember(EnumType enm) throws ParseException2 {
        release(TokenType.IDENTIFIER);
        String constName = currentText();
        Span constNameSpan = currentLocation();

        Value constValue = null;
        if (value() == TokenType.ASSIGN) {
            takeValue();
            try {
                constValue = parseConstValue();
            } catch (TypeErrorException se) {
                se.printStackTrace();
            }
        }

        // A member without a usable explicit value gets enm.nextValue() instead.
        if (constValue == null) {
            constValue = enm.nextValue();
        }

        try {
            EnumConstant con = enm.addConstant(constName, constValue);
            scope.newScope(constName, con);

            con.setSpan(constNameSpan.merge(currentLocation()));
        } catch (DuplicateNameException e) {
            errors.reportKind(constName, constNameSpan);
        } catch (StateException e) {
            errors.reportLabel(constName, constNameSpan);
        }
    }

    /**
     * Left-associative equality loop; "is null" and "is not null" end the loop after one test, so
     * no further equality operator is joined to them at this level.
     */
    private Expression parseEquality() throws ParseException2 {

        Expression expr = parseRelational();

        loop: while (true) {
            Span location;
            switch ((TokenType) value()) {
                case EQ:
                    takeValue();
                    location = currentLocation();
                    expr = factory.equal(expr, parseRelational(), location);
                    break;
                case NEQ:
                    takeValue();
                    location = currentLocation();
                    expr = factory.notEqual(expr, parseRelational(), location);
                    break;
                case IS:
                    takeValue();
                    location = currentLocation();
                    // For "is not null" the location spans from the is keyword through the null
                    // keyword, the same as for "is null".
                    if (value() == TokenType.NOT) {
                        takeValue();
                        release(TokenType.NULL);
                        expr = factory.isNotNull(expr, location.merge(currentLocation()));
                    } else {
                        release(TokenType.NULL);
                        expr = factory.isNull(expr, location.merge(currentLocation()));
                    }
                    break loop;
                default:
                    break loop;
            }
        }
        return expr;
    }
    /**
     * The exit keyword becomes a NullExpr2 at its location.
     */
    private Statement parseExit() throws ParseException2 {
        release(TokenType.EXIT);
        NullExpr2 ne2 = new NullExpr2();
        ne2.setSpan(currentLocation());
        return ne2;
    }

    /**
     * Parses a conditional without assignment, so assignments are rejected wherever this is used,
     * such as arguments, conditions and indexes, and passes the tree through factory.resolve.
     */
    private Expression parseFullExpression() throws ParseException2 {
        return factory.resolve(parseScopedTernary());
    }

    /**
     * pushScope and exitScope are paired in finally, so the scope is restored even when the
     * conditional fails to parse.
     */
    private Expression parseScopedTernary() throws ParseException2 {
        scope.pushScope();
        try {
            return parseConditional();
        } finally {
            scope.exitScope();
        }
    }

    /**
     * One expression is returned as is; two or more separated by commas, such as "i = 0, j = 1" in
     * a for header, become a ListExpr2 spanning first to last.
     */
    private Expression parseCommaExpression() throws ParseException2 {
        Expression expr = parseExpression();
        if (value() == TokenType.COMMA) {
            List<Expression> expressions = new ArrayList<>();
            expressions.add(expr);
            while (value() == TokenType.COMMA) {
                takeValue();
                expressions.add(parseExpression());
            }
            ListExpr2 lexpr = new ListExpr2(expressions);
            lexpr.setSpan(expressions.get(0).getSpan().merge(expressions.get(expressions.size() - 1).getSpan()));
            return lexpr;
        }
        return expr;
    }

    /**
     * Parses ":name" as a column reference; parseUnaryPrimary only calls this when
     * scope.isStrict() is true. An unknown column is reported and also thrown, so the statement is
     * abandoned.
     */
    private Expression parseColonRef() throws ParseException2 {
        release(TokenType.COLON);
        Span start = currentLocation();
        release(TokenType.IDENTIFIER);
        String name = currentText();
        Span location = start.merge(currentLocation());
        try {
            ColumnRef fic = scope.declare(name);
            fic.setSpan(location);
            return fic;
        } catch (ReferenceException e) {
            errors.reportUnknownColumn(name, location);
            throw new ParseException2(e, location);
        }
    }

    /**
     * A call used as a statement, wrapped so it can stand in a statement list.
     */
    private Statement parseExprStatement() throws ParseException2 {
        Expression e = parseFunctionCall();
        WrapperExpr2 w = new WrapperExpr2(e);
        w.setSpan(e.getSpan());
        return w;
    }

    /**
     * Parses "name(args)" and asks the factory for a matching callable; when it returns null the
     * formatted call is reported and an ErrorExpr of UNDEFINED_TYPE takes its place, so the
     * surrounding parse continues.
     */
    private Expression parseFunctionCall() throws ParseException2 {
        if (value() == TokenType.IDENTIFIER) {
            release(TokenType.IDENTIFIER);
            String name = currentText();
            Span start = currentLocation();
            Expression[] args = parseArgs();
            Span location2 = start.merge(currentLocation());
            Expression w = factory.callNamed(name, location2, args);
            if (w == null) {
                errors.reportTagEmpty(ColoringBase.formatCall(name, args), location2);
                w = new ErrorExpr(DataType.UNDEFINED_TYPE);
            }
            return w;
        }

        // parseUnaryPrimary and parseStatement catch an UnexpectedTokenException from this method
        // and rewind to read the name another way.
        throw newUnexpectedError();
    }

    /**
     * Empty parentheses return the shared NO_ARGS; otherwise each argument is a full expression,
     * so "f(a, b)" yields a two-element array.
     */
    private Expression[] parseArgs() throws ParseException2 {

        release(TokenType.L_PAREN);
        if (value() != TokenType.R_PAREN) {
            int capacity = 2;
            List<Expression> args = new ArrayList<>(capacity);
            args.add(parseFullExpression());
            while (value() == TokenType.COMMA) {
                takeValue();
                args.add(parseFullExpression());
            }
            release(TokenType.R_PAREN);
            return args.toArray(new Expression[args.size()]);
        } else {
            release(TokenType.R_PAREN);
            return NO_ARGS;
        }
    }

    /**
     * Turns an integer literal into a LongLiteral; text that LongLiteral.parse rejects with
     * NumberFormatException is reported first, and the ContextException that follows is one
     * reportError adds no message for.
     */
    private LongLiteral parseIntLiteral() throws ParseException2 {
        release(TokenType.INTEGER_LITERAL);
        try {
            return LongLiteral.parse(currentText());
        } catch (NumberFormatException tooLarge) {
            errors.reportTagValue(currentText(), currentLocation());
            throw new ContextException(currentLocation());
        }
    }

    /**
     * Parses "for (init; guard; next) body" inside one pushed scope, so variables declared in init
     * are visible in the guard, step and body but not after the loop. Each of the three header
     * parts may be empty and is then null.
     */
    private Statement parseFor(String label) throws ParseException2 {
        release(TokenType.FOR);
        Span startLoc = currentLocation();
        Node2 init = null;
        Expression guard = null;
        Expression next = null;

        release(TokenType.L_PAREN);
        scope.pushEmptyScope();
        try {
            if (value() != TokenType.SEMICOLON) {
                // Init is first read as a declaration; any ParseException2 rewinds and reads it as
                // a comma expression, e.g. "i = 0, j = 0".
                Checkpoint fork = checkpoint();
                try {
                    init = parseDeclaration(DeclarationLevel.LOCAL);
                } catch (ParseException2 se) {
                    restore(fork);
                    init = parseCommaExpression();
                }
            }
            release(TokenType.SEMICOLON);

            if (value() != TokenType.SEMICOLON) {
                guard = parseFullExpression();
            }
            release(TokenType.SEMICOLON);

            if (value() != TokenType.R_PAREN) {
                next = parseCommaExpression();
            }
            release(TokenType.R_PAREN);

            Statement body = parseStatement();

            CaseExpr n = factory.windowFunction(label, init, guard, next, body);
            n.setSpan(startLoc.merge(currentLocation()));
            return n;
        } finally {
            scope.popScope();
        }
    }

    private FunctionDeclaration parseSimpleIdentifier(DataType rangeType) throws ParseException2 {
        release(TokenType.IDENTIFIER);
        return null;
    }

    /**
     * Parses "if (condition) statement [else statement]". The then branch is parsed before the
     * else check, so an else binds to the nearest unmatched if.
     */
    private Statement parseIf(String label) throws ParseException2 {
        release(TokenType.IF);
        Span start = currentLocation();
        release(TokenType.L_PAREN);
        Expression condition = parseFullExpression();
        // A condition whose isComposite() is false is reported against BOOLEAN_TYPE, but the if
        // node is still built.
        if (!condition.isComposite()) {
            errors.reportOperands(condition.getType(), DataType.BOOLEAN_TYPE, condition.getSpan());
        }
        release(TokenType.R_PAREN);
        Statement thenBranch = parseStatement();
        if (value() == TokenType.ELSE) {
            takeValue();
            Statement elseBranch = parseStatement();
            IfStatement ifs = factory.update(label, condition, thenBranch, elseBranch);
            ifs.setSpan(start.merge(elseBranch.getSpan()));
            return ifs;
        } else {
            IfStatement ifs = factory.update(label, condition, thenBranch);
            ifs.setSpan(start.merge(thenBranch.getSpan()));
            return ifs;
        }
    }

    /**
     * Must run before any parsing: it creates the scanner over text from begin to end, installs
     * symtab as scope and builds a factory bound to this parser; reset undoes the last two.
     */
    private void setup(String name, CharSequence text, int begin, int end, Environment symtab) {
        scanner = new TokenScanner(name, text, begin, end, errors);
        this.scope = symtab;
        factory = new ErrorTranslator(this, symtab, errors);
    }

    /**
     * Parses a brace literal for a target type: arrays and tuples directly, and collections only
     * when they are maps; any other target is an unexpected token.
     */
    private Expression parseValueOf(DataType type) throws ParseException2 {
        Expression value = null;
        switch (type.getKind()) {
            case ARRAY:
                value = parseArrayInit((ArrayType) type);
                break;
            case TUPLE:
                value = parseTupleValue((TupleType) type);
                break;

            case COLLECTION:
                CollectionType collection = (CollectionType) type;
                switch (collection.getCollectionKind()) {
                    case MAP:
                        value = parseMapLiteral((AbstractMapType) collection);
                        break;
                    default:
                        throw newUnexpectedError();
                }
                break;
            default:
                throw newUnexpectedError();
        }
        return value;
    }

    /**
     * Looks two tokens ahead for "name :"; when the colon is missing, the checkpoint is restored
     * so the identifier can start the statement itself. Returns null when there is no label.
     */
    private String parseStatementLabel() throws ParseException2 {
        String label = null;
        if (value() == TokenType.IDENTIFIER) {
            Checkpoint fork = checkpoint();
            takeValue();
            String id = currentText();
            if (value() == TokenType.COLON) {
                takeValue();
                label = id;
            } else {
                restore(fork);
            }
        }
        return label;
    }


    /**
     * Reads the optional target of break or continue; a name not on the labels stack is reported
     * but still returned.
     */
    private String parseOptionalName() throws ParseException2 {
        String name = null;
        if (value() == TokenType.IDENTIFIER) {
            takeValue();
            name = currentText();
            if (!labels.contains(name)) {
                errors.reportTagText(name, currentLocation());
            }
        }
        return name;
    }

    /**
     * Left-associative logical and, binding tighter than or and looser than bitwise or.
     */
    private Expression parseAnd() throws ParseException2 {

        Expression expr = parseBitOr();

        while (value() == TokenType.AND) {
            takeValue();
            Span location = currentLocation();
            expr = factory.and(expr, parseBitOr(), location);
        }

        return expr;
    }

    /**
     * Lowest binary level: "a || b && c" groups as a || (b && c).
     */
    private Expression parseOr() throws ParseException2 {

        Expression expr = parseAnd();

        while (value() == TokenType.OR) {
            takeValue();
            Span location = currentLocation();
            expr = factory.or(expr, parseAnd(), location);
        }

        return expr;
    }

    /**
     * Parses "{k: v, ...}" for a map type, with keys and values read as full expressions and not
     * cast here. Folding stops when either part of any pair throws TypeErrorException, and the
     * result is then an InitializerExpression instead of a constant InitializerValue.
     */
    private Selector2 parseMapLiteral(AbstractMapType tupleType) throws ParseException2 {

        release(TokenType.L_BRACE);
        Span start = currentLocation();
        boolean good = true;
        List<ExpressionPair> inits = new ArrayList<>();
        while (value() != TokenType.R_BRACE) {
            Expression expr = parseFullExpression();
            release(TokenType.COLON);
            Expression value = parseFullExpression();

            if (good) {
                try {
                    expr = expr.evaluate(scope);
                } catch (TypeErrorException e) {
                    good = false;
                } catch (EvaluationException e) {
                    throw new ParseException2(e, expr.getSpan());
                }
                try {
                    value = value.evaluate(scope);
                } catch (TypeErrorException e) {
                    good = false;
                } catch (EvaluationException e) {
                    throw new ParseException2(e, value.getSpan());
                }
            }
            inits.add(new ExpressionPair(expr, value));

            if (value() == TokenType.COMMA) {
                takeValue();
            }
        }
        release(TokenType.R_BRACE);
        Selector2 init;
        if (good) {
            init = new InitializerValue(tupleType, inits);
        } else {
            init = new InitializerExpression(tupleType, inits);
        }

        init.setSpan(start.merge(currentLocation()));

        return init;
    }

    /**
     * Reads a size constant followed by the end token: an integer literal, a name bound to a
     * LongLiteral, or "?", which returns 0. A name bound to anything else is reported, the end
     * token consumed, and 0 returned, e.g. "list<int, N>" with const N = 8 gives 8.
     */
    private int parseIntConstant(TokenType end) throws ParseException2 {
        LongLiteral n = null;
        switch ((TokenType) value()) {
            case IDENTIFIER:
                Value q = parseIdentifierRef();
                if (q instanceof LongLiteral) {
                    n = (LongLiteral) q;
                } else {
                    errors.reportPop(q == null ? currentLocation() : q.getSpan());
                    release(end);
                    return 0;
                }
                break;
            case QUESTION:
                takeValue();
                release(end);
                return 0;
            case INTEGER_LITERAL:
                n = parseIntLiteral();
                break;
            default:
                // error
                break;
        }
        release(end);
        return n.toInt();
    }

    /**
     * Left-associative loop over star, slash and percent. For percent, each operand whose type is
     * not special is reported, then the type checker's MOD result must be an integer type to build
     * a modulo node.
     */
    private Expression parseMultiplicative() throws ParseException2 {

        Expression expr = parseUnary();

        loop: while (true) {
            Span location;
            switch ((TokenType) value()) {
                case STAR:
                    takeValue();
                    location = currentLocation();
                    expr = factory.multiply(expr, parseUnary(), location);
                    break;
                case SLASH:
                    takeValue();
                    location = currentLocation();
                    expr = factory.divide(expr, parseUnary(), location);
                    break;
                case PERCENT:
                    location = currentLocation();
                    if (!expr.getType().isSpecial()) {
                        errors.reportEnter(expr, location);
                    }
                    takeValue();
                    Expression other;
                    other = parseUnary();
                    if (!other.getType().isSpecial()) {
                        errors.reportLeave(other, location);
                    }
                    // When the checker throws or gives a non-integer type, the pair is reported
                    // and expr keeps the left operand only, so the right operand is dropped and
                    // parsing continues.
                    try {
                        if (factory.getTypeChecker().binaryType(BinaryOp.MOD, expr, other).isInteger()) {
                            expr = factory.modulo(expr, other, location);
                            break;
                        }
                    } catch (OperationException | IncompatibleTypesException e) {
                    }
                    errors.reportPairOf(BinaryOp.MOD.getName(), expr.getType(), other.getType(), location);
                    break;
                default:
                    break loop;
            }
        }
        return expr;
    }

    /**
     * Generates labels "$L$0", "$L$1" and so on for unlabelled loops and switches, giving break
     * and continue a default target.
     */
    private String newLabel() {
        return "$L$" + labelCounter++;
    }

    /**
     * Parses all statements up to end of input. A ParseException2 is reported through reportError
     * and then rethrown, and reset runs in every case.
     */
    public List parseStatements(String file, CharSequence text, int begin, int end, Environment symtab) throws ParseException2 {

        setup(file, text, begin, end, symtab);
        try {
            List<Statement> prog = parseUntil(TokenType.EOF);
            return prog;
        } catch (ParseException2 error) {
            reportError(error);
            throw error;
        } finally {
            reset();
        }
    }

    /**
     * Parses a single type that must use up the whole range. A null type is reported with the
     * range's text; for an empty range that is the only outcome, because the rewound token is then
     * end of input and null is returned.
     */
    public DataType parseTypeText(String file, CharSequence text, int begin, int end, Environment symtab) throws ParseException2 {

        setup(file, text, begin, end, symtab);
        try {
            DataType type = parseType(true, null);
            if (type == null) {
                errors.reportTagValueAt(text.subSequence(begin, end).toString(), new SourceSpan(file, text, begin, end, scanner));
            }

            if (value() == TokenType.EOF) {
                return type;
            } else {
                throw newUnexpectedError();
            }
        } catch (ParseException2 error) {
            reportError(error);
            throw error;
        } finally {
            reset();
        }
    }

    /**
     * Parses a comma expression for the given range, converting it to the scope's expected type
     * when one is set, and requires end of input after it.
     */
    public Expression parseExpressionText(String file, CharSequence text, int begin, int end, Environment symtab) throws ParseException2 {
        Expression result;
        setup(file, text, begin, end, symtab);
        DataType expectedType = scope.getExpectedType();
        try {

            result = expectedType == null ? parseCommaExpression() : factory.cast(parseCommaExpression(), expectedType, true);
            if (value() == TokenType.EOF) {
                return result;
            } else {
                throw newUnexpectedError();
            }
        } catch (ParseException2 error) {
            // Recovery for brace literals: when the failure leaves the parser at an opening brace
            // and a composite type is expected, the braces are read by parseValueOf; e.g. "{1, 2}"
            // fails in parseUnaryPrimary at the brace and then becomes a list against int[2].
            if (value() == TokenType.L_BRACE) {
                // check that brace initializers are applicable
                if (expectedType == null || !expectedType.isComposite()) {
                    reportError(error);
                    throw error;
                }
                try {
                    return parseValueOf(expectedType);
                } catch (ParseException2 error2) {
                    reportError(error2);
                    throw error2;
                }
            }
            reportError(error);
            throw error;

        } finally {

            reset();

        }

    }

    /**
     * Reads the innermost operand: a call or name reference, a literal, a parenthesised comma
     * expression, or a ":column" reference in strict scopes. Literals get the span of their own
     * token.
     */
    private Expression parseUnaryPrimary() throws ParseException2 {

        Value q = null;
        Expression expr = null;
        Span location;
        switch ((TokenType) value()) {
            case IDENTIFIER:
                // An identifier is tried as a call first; an UnexpectedTokenException rewinds and
                // reads it as a name reference with suffixes.
                Checkpoint fork = checkpoint();
                try {
                    expr = parseFunctionCall();
                    return expr;
                } catch (UnexpectedTokenException e) {
                    restore(fork);
                    // try a simple identifier reference
                    return parseNameRef();
                }

            case INTEGER_LITERAL:
                q = parseIntLiteral();
                break;
            case FLOAT_LITERAL:
                takeValue();
                q = NumericConstant.parse(currentText());
                break;
            case STRING_LITERAL:
                takeValue();
                q = StringValue.of(currentText());
                break;
            case TRUE_LITERAL:
                takeValue();
                q = BoolLiteral.TRUE;
                break;
            case FALSE_LITERAL:
                takeValue();
                q = BoolLiteral.FALSE;
                break;
            case L_PAREN:
                takeValue();
                location = currentLocation();
                expr = parseCommaExpression();
                release(TokenType.R_PAREN);
                // The span of a parenthesised expression is widened to include both parentheses.
                expr.setSpan(location.merge(currentLocation()));
                return expr;
            case COLON:
                if (scope.isStrict()) {
                    return parseColonRef();
                }
                throw newUnexpectedError();
            default:
                // error
                throw newUnexpectedError();
        }

        assert q != null;
        q.setSpan(currentLocation());
        return q;
    }

    /**
     * Resolves a name through scope.resolveRef and then parses any suffixes. When resolution fails
     * with a WorkflowRuntimeException whose detail is a known name, or the name is a function, an
     * UnexpectedTokenException is thrown so parseExpression or parseStatement can rewind and read
     * a call instead; other failures become ParseException2 at the name.
     */
    private BaseExpr2 parseNameRef() throws ParseException2 {
        release(TokenType.IDENTIFIER);
        String name = currentText();
        Span span = currentLocation();
        BaseExpr2 decl = null;
        try {
            decl = scope.resolveRef(name);
            decl.setSpan(span);
            return parseSuffixes(decl);
        } catch (RuleException e) {
            throw new ParseException2(e, span);
        } catch (WorkflowRuntimeException f) {
            if (scope.containsName(f.getDetail()) || factory.hasFunction(name)) {
                throw new UnexpectedTokenException(span);
            }
            throw new ParseException2(f, span);
        }
    }
    private BaseExpr2 parseSuffixes(BaseExpr2 decl) throws ParseException2 {
        loop:
        while (true) {
            switch ((TokenType) value()) {
                case DOT:
                    takeValue();
                    release(TokenType.IDENTIFIER);

                    // For a ValueHolder type, the member is looked up in its symbol table; if that
                    // fails and the table is a Context, a binding and then a handler of that name
                    // are tried, and if all fail the original field error is thrown.
                    if (decl.getType() instanceof ValueHolder) {
                        SymbolTable cache = ((ValueHolder) decl.getType()).getSymbolTable();
                        try {
                            decl = new ColumnAccess(decl, cache.lookup(currentText()));
                        } catch (FieldReferenceException e) {
                            if (cache instanceof Context) {
                                Context context = (Context) cache;
                                try {
                                    decl = new NamedReference(context.findBinding(currentText()));
                                } catch (NodeNotFoundException f) {
                                    try {
                                        decl = new ConstantReference(context.findHandler(currentText()));
                                    } catch (UnknownNodeException g) {
                                        throw new ParseException2(e, currentLocation());
                                    }
                                }
                            } else {
                                throw new ParseException2(e, currentLocation());
                            }
                        }
                    } else if (decl.getType() instanceof UnionType) {
                        UnionType unionType = (UnionType) decl.getType();
                        try {
                            UnionField member = unionType.findMember(currentText());
                            decl = new ColumnRef2(decl, member);
                        } catch (TypedException f) {
                            throw new ParseException2(f, currentLocation());
                        }
                    } else {
                        errors.reportTriple(decl.getType().getName(), decl.describe(), currentText(), decl.getSpan());
                        break loop;
                    }
                    // After a member access the node's span is the member name's location alone,
                    // not merged with the base.
                    decl.setSpan(currentLocation());
                    break;
                case L_BRACKET:
                    decl = parseIndexAccess(decl);
                    break;
                default:
                    break loop;
            }
        }
        // "x@int[i]" becomes an ArrayAccess with the range type; parseType is called with arrays
        // false so the bracket starts the index.
        if (value() == TokenType.AT) {
            takeValue();
            DataType rangeType = parseType(false, null);
            release(TokenType.L_BRACKET);
            Expression column = parseFullExpression();
            release(TokenType.R_BRACKET);
            decl = new ArrayAccess(decl, rangeType, column);
            decl.setSpan(decl.getSpan().merge(currentLocation()));
        }
        return decl;
    }

    private Expression parseAtExpr() throws ParseException2 {
        release(TokenType.AT);

        Span start = currentLocation();
        DataType type = parseType(true, null);

        if (type == null) {
            throw newFailure();
        }
        release(TokenType.L_PAREN);
        Expression expr = parseFullExpression();
        release(TokenType.R_PAREN);
        return factory.coerce(expr, type, start.merge(currentLocation()));
    }

    /**
     * True only for BinaryExpr nodes with the less-than, less-or-equal, greater-than or
     * greater-or-equal operator; equality nodes do not count.
     */
    private boolean isComparison(Expression expr) {
        if (expr instanceof BinaryExpr) {
            switch (((BinaryExpr) expr).getOp()) {
                case LT:
                case LTE:
                case GT:
                case GTE:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Left-associative relational loop with chaining: when expr is already a comparison, its right
     * operand is reused as the next left operand, so "1 <= x < 10" becomes and(1 <= x, x < 10)
     * with the same x node in both tests.
     */
    private Expression parseRelational() throws ParseException2 {
        Expression expr = parseShift();
        Span location;
        loop: while (true) {
            switch ((TokenType) value()) {
                case LT:
                    takeValue();
                    location = currentLocation();
                    if (isComparison(expr)) {
                        // a chained comparison a < b < c is read as a < b && b < c
                        Expression temp = ((BinaryExpr) expr).getRight();
                        expr = factory.and(expr, factory.lessThan(temp, parseShift(), location));
                    } else {
                        expr = factory.lessThan(expr, parseShift(), location);
                    }
                    break;
                case LTE:
                    takeValue();
                    location = currentLocation();
                    if (isComparison(expr)) {
                        Expression temp = ((BinaryExpr) expr).getRight();
                        expr = factory.and(expr, factory.lessEqual(temp, parseShift(), location));
                    } else {
                        expr = factory.lessEqual(expr, parseShift(), location);
                    }
                    break;
                case GT:
                    takeValue();
                    location = currentLocation();
                    if (isComparison(expr)) {
                        Expression temp = ((BinaryExpr) expr).getRight();
                        expr = factory.and(expr, factory.greaterThan(temp, parseShift(), location));
                    } else {
                        expr = factory.greaterThan(expr, parseShift(), location);
                    }
                    break;
                case GTE:
                    takeValue();
                    location = currentLocation();
                    if (isComparison(expr)) {
                        Expression temp = ((BinaryExpr) expr).getRight();
                        expr = factory.and(expr, factory.greaterEqual(temp, parseShift(), location));
                    } else {
                        expr = factory.greaterEqual(expr, parseShift(), location);
                    }
                    break;
                default:
                    break loop;
            }
        }
        return expr;
    }

    /**
     * Turns a ParseException2 into a diagnostic by rethrowing its cause and catching subtypes in
     * order, so the first matching catch decides the message. A workflow cause matching no listed
     * type rethrows the original error.
     */
    private void reportError(ParseException2 error) throws ParseException2 {
        if (error.getCause() instanceof WorkflowException) {
            try {
                throw (WorkflowException) error.getCause();
            } catch (FieldReferenceException e) {
                errors.reportUnknownField(e.getScope(), e.getField(), error.location());
            } catch (ErrorDetailException f) {
                errors.unknownElement(f.getDetail(), error.location());
            } catch (RuleException g) {
                errors.reportPlain(g.getDetail(), error.location());
            } catch (WorkflowRuntimeException h) {
                errors.reportUnrecognized(h.getDetail(), error.location());
            } catch (TypedException i) {
                errors.reportUnknownMember(i.getType().getName(), i.getDetail(), error.location());
            } catch (WorkflowException j) {
                throw error;
            }
        } else if (error.getCause() instanceof ExpressionException) {
            // An ExpressionException cause is only handled by this assertion, so no diagnostic is
            // produced for it here.
            assert false;
        } else {
            // Without a workflow cause the error itself is dispatched on its type; a
            // ContextException has already been reported where it was thrown, and any type
            // matching none of these catches escapes to the caller unreported.
            try {
                throw error;
            } catch (ParseFailure v) {
                errors.reportTagValueAt(v.message(), v.location());
            } catch (app.parse.Identifier w) {
                errors.reportIdentifier(w.getName(), w.location());
            } catch (ContextException p) {
            }
        }
    }

    /**
     * Clears per-parse state after each entry point; labelCounter and lastTokenPos are left as
     * they are.
     */
    @Override
    protected void reset() {
        super.reset();

        factory = null;
        scope = null;
        labels.clear();
    }

    /**
     * The switch only picks the operator; the shared code after it consumes the token and builds a
     * left-associative node, so "a << 1 >> 2" is (a << 1) >> 2.
     */
    private Expression parseShift() throws ParseException2 {
        Expression expr = parseAdditive();

        BinaryOp operator = null;
        loop: while (true) {
            Span location;
            switch ((TokenType) value()) {
                case BIT_LSHIFT:
                    operator = BinaryOp.BIT_LSHIFT;
                    break;
                case BIT_RSHIFT:
                    operator = BinaryOp.BIT_RSHIFT;
                    break;
                case BIT_URSHIFT:
                    operator = BinaryOp.BIT_URSHIFT;
                    break;
                default:
                    break loop;
            }
            assert operator != null;
            takeValue();
            location = currentLocation();
            expr = factory.binary(operator, expr, parseAdditive(), location);
        }

        return expr;
    }

    /**
     * The $SKIP_CASE token becomes a NullExpr3 statement at its location.
     */
    private Statement parseSkipCase() throws ParseException2 {
        release(TokenType.$SKIP_CASE);
        NullExpr3 skipCase = new NullExpr3();
        skipCase.setSpan(currentLocation());
        return skipCase;

    }

    /**
     * The skip keyword becomes a VoidExpr statement at its location.
     */
    private Statement parseSkip() throws ParseException2 {
        release(TokenType.SKIP);
        VoidExpr s = new VoidExpr();
        s.setSpan(currentLocation());
        return s;
    }

    /**
     * Reads an optional label, then dispatches on the next token. Blocks and ifs are pushed on the
     * labels stack only when labelled, while loops and switches always are, with a generated label
     * if needed; each push is popped in finally.
     */
    private Statement parseStatement() throws ParseException2 {
        String label;
        // check for a label
        label = parseStatementLabel();

        switch ((TokenType) value()) {
            case L_BRACE:
                if (label != null) {
                    labels.push(BlockKind.BLOCK, label);
                    try {
                        return parseBlock(label);
                    } finally {
                        labels.pop(BlockKind.BLOCK, label);
                    }
                } else {
                    return parseBlock(null);
                }
            case IF:
                if (label != null) {
                    labels.push(BlockKind.BLOCK, label);
                    try {
                        return parseIf(label);
                    } finally {
                        labels.pop(BlockKind.BLOCK, label);
                    }
                } else {
                    return parseIf(null);
                }
            case WHILE:
                if (label == null) {
                    label = newLabel();
                }
                labels.push(BlockKind.WHILE, label);
                try {
                    return parseWhile(label);
                } finally {
                    labels.pop(BlockKind.WHILE, label);
                }
            case DO:
                if (label == null) {
                    label = newLabel();
                }
                labels.push(BlockKind.DO, label);
                try {
                    return parseDoWhile(label);
                } finally {
                    labels.pop(BlockKind.DO, label);
                }
            case FOR:
                if (label == null) {
                    label = newLabel();
                }
                labels.push(BlockKind.FOR, label);
                try {
                    return parseFor(label);
                } finally {
                    labels.pop(BlockKind.FOR, label);
                }
            case SWITCH:
                if (label == null) {
                    label = newLabel();
                }
                labels.push(BlockKind.SWITCH, label);
                try {
                    return parseSwitch(label);
                } finally {
                    labels.pop(BlockKind.SWITCH, label);
                }
            case BREAK:
                return parseBreak();
            case CONTINUE:
                return parseContinue();
            case SKIP:
                return parseSkip();
            case EXIT:
                return parseExit();
            case $SKIP_CASE:
                return parseSkipCase();
            case SEMICOLON:
                return parseEmptyStatement();

            // Fallback order: a local declaration, then on ParseFailure an assignment, then on
            // UnexpectedTokenException a call statement. No rewind is needed after the first try
            // because parseType restores its checkpoint when the token starts no type, e.g. "x =
            // 3" where x is not a type name.
            default:
                try {
                    return parseLocalDecl();
                } catch (ParseFailure e) {
                }
                {
                    Checkpoint fork = checkpoint();
                    try {

                        return parseAssignStmt();
                    } catch (UnexpectedTokenException g) {
                        restore(fork);
                        return parseExprStatement();
                    }
                }
        }
    }



    /**
     * Collects statements until the end token, which is left unconsumed. A semicolon after a
     * statement is optional; the first one sets the statement's end span and any extra ones are
     * skipped, so "a = 1;;; b = 2" yields two statements.
     */
    private List parseUntil(TokenType end) throws ParseException2 {
        List<Statement> statements = new ArrayList<>();
        while (value() != end) {
            Statement s = parseStatement();
            statements.add(s);
            if (value() == TokenType.SEMICOLON) {
                takeValue();
                s.setEndSpan(currentLocation());
                while (value() == TokenType.SEMICOLON) {
                    takeValue();
                }
            }
        }
        return statements;
    }

    /**
     * Reads the "(N)" after the string keyword; "string(?)" yields 0.
     */
    private int parseStringLength() throws ParseException2 {
        release(TokenType.L_PAREN);
        return parseIntConstant(TokenType.R_PAREN);
    }

    /**
     * Parses "[index]" after an expression: collections get a BinaryExpression node,
     * variable-length types an ArrayAccess, and anything else is reported and stops the parse with
     * a ContextException.
     */
    private BaseExpr2 parseIndexAccess(Expression expr) throws ParseException2 {
        release(TokenType.L_BRACKET);
        Expression index = parseFullExpression();
        release(TokenType.R_BRACKET);
        BaseExpr2 item;
        if (expr.getType().isCollection()) {
            item = new BinaryExpression(
                    expr, index);
        } else if (expr.getType().isVariableLength()) {
            item = new ArrayAccess(expr, index);
        } else {
            errors.reportSized(expr, expr.getSpan());
            throw new ContextException(expr.getSpan());
        }
        item.setSpan(expr.getSpan().merge(currentLocation()));

        return item;
    }

    /**
     * Parses "switch (test) { case e: ... default: ... }". A case or default label closes the
     * group gathered so far, so "case 1: case 2: s;" records case 1 with an empty body and case 2
     * with s.
     */
    private Statement parseSwitch(String label) throws ParseException2 {

        release(TokenType.SWITCH);
        Span start = currentLocation();
        release(TokenType.L_PAREN);
        Expression test = parseFullExpression();
        release(TokenType.R_PAREN);

        release(TokenType.L_BRACE);
        boolean elseCase = false;
        Expression when = null;
        List<CaseExpression> cases = new ArrayList<>();
        List<Statement> body = new ArrayList<>();
        while (true) {
            switch ((TokenType) value()) {
                case DEFAULT:
                    // A second default label throws a ContextException at its location.
                    if (elseCase) {
                        // only one default label is allowed
                        throw new ContextException(currentLocation());
                    }
                    elseCase = true;
                // fall through
                case CASE:
                    if (when == null && body.isEmpty()) {
                    } else {
                        cases.add(new CaseExpression(when, body));
                        body = new ArrayList<>();
                    }
                    // takeValue returns the consumed token, which tells a default that fell
                    // through from the case above apart from a real case; default groups carry a
                    // null when.
                    if (takeValue() == TokenType.DEFAULT) {
                        when = null;
                    } else {
                        when = parseFullExpression();
                    }
                    release(TokenType.COLON);
                    break;
                case R_BRACE:
                    takeValue();
                    if (when == null && body.isEmpty()) {
                    } else {
                        cases.add(new CaseExpression(when, body));
                    }
                    SwitchStatement sw = new SwitchStatement(label, test, cases);
                    sw.setSpan(start.merge(currentLocation()));

                    return sw;
                default:
                    // statements are only allowed after a case or default label
                    if (!elseCase && when == null) {
                        throw newUnexpectedError();
                    }
                    body.add(parseStatement());
                    // Unlike parseUntil, each statement in a case body must be followed by a
                    // semicolon.
                    release(TokenType.SEMICOLON);
                    break;
            }

        }
    }

    /**
     * Parses "tuple<type name, ...>"; commas between fields are optional and an empty "tuple<>" is
     * accepted.
     */
    private DataType parseTupleType(Span[] span) throws ParseException2 {
        if (span != null) {
            span[0] = currentLocation();
        }

        TupleType tpl = new TupleType();
        release(TokenType.LT);
        if (value() != TokenType.GT) {
            parseTupleField(tpl);
            while (value() != TokenType.GT) {
                if (value() == TokenType.COMMA) {
                    takeValue();
                }
                parseTupleField(tpl);
            }
        }
        release(TokenType.GT);

        if (span != null) {
            span[0] = span[0].merge(currentLocation());
        }
        return tpl;
    }

    /**
     * Reads one "type name" field; a repeated field name is reported and parsing continues.
     */
    private void parseTupleField(TupleType tpl) throws ParseException2 {
        DataType type = parseType(true, null);
        release(TokenType.IDENTIFIER);
        String name = currentText();
        try {
            tpl.field(name, type);
        } catch (DuplicateChildException f) {
            errors.reportSymbol(name, currentLocation());
        }

    }

    /**
     * Parses "{name = value, ...}" for a tuple; an unknown field name stops the parse, nested
     * braces use the field's type, and other values are cast to it. The LinkedHashMap keeps source
     * order, and a repeated name replaces the earlier entry.
     */
    private ScopedNode parseTupleValue(TupleType tupleType) throws ParseException2 {

        release(TokenType.L_BRACE);
        Span start = currentLocation();
        Map<String, Expression> inits = new LinkedHashMap<>();
        boolean good = true;
        while (value() != TokenType.R_BRACE) {
            release(TokenType.IDENTIFIER);
            String name = currentText();
            Symbol field;
            try {
                field = tupleType.getMembers().lookup(name);
            } catch (FieldReferenceException e) {
                throw new ParseException2(e, currentLocation());
            }
            release(TokenType.ASSIGN);
            Expression expr = null;
            if (value() == TokenType.L_BRACE) {
                expr = parseValueOf(field.getType());
            } else {
                expr = parseFullExpression();
                expr = factory.cast(expr, field.getType(), true);
            }
            // Folding follows the same rule as parseArrayInit: the first TypeErrorException leaves
            // the rest unevaluated and selects an ObjectExpression instead of a constant
            // ObjectValue.
            if (good) {
                try {
                    expr = expr.evaluate(scope);
                } catch (TypeErrorException e) {
                    good = false;
                } catch (EvaluationException e) {
                    throw new ParseException2(e, expr.getSpan());
                }
            }
            inits.put(name, expr);

            if (value() == TokenType.COMMA) {
                takeValue();
            }
        }
        release(TokenType.R_BRACE);
        ScopedNode init;
        if (good) {
            init = new ObjectValue(tupleType, inits);
        } else {
            init = new ObjectExpression(tupleType, inits);
        }
        init.setSpan(start.merge(currentLocation()));
        return init;
    }

    /**
     * Prefix operators recurse, so "-~x" is NEG(BIT_NOT(x)). Otherwise a type is tried first:
     * followed by a parenthesis it is a cast, by a brace a literal; a type followed by anything
     * else falls out of the switch to the unexpected-token error.
     */
    private Expression parseUnary() throws ParseException2 {
        switch ((TokenType) value()) {
            case MINUS:
                takeValue();
                {
                    Span location = currentLocation();
                    return factory.unary(UnaryOp.NEG, parseUnary(), location);
                }
            case BIT_NOT:
                takeValue();
                {
                    Span location = currentLocation();
                    return factory.unary(UnaryOp.BIT_NOT, parseUnary(), location);
                }
            case NOT:
                takeValue();
                {
                    Span location = currentLocation();
                    Expression a = parseUnary();
                    return factory.unary(UnaryOp.NOT, a, location);
                }
            case AT:
                return parseAtExpr();
            default:
                DataType cast;
                cast = parseType(true, lastTokenPos);
                if (cast != null) {
                    switch ((TokenType) value()) {
                        case L_PAREN:
                            return parseCast(cast, lastTokenPos[0]);
                        case L_BRACE:
                            // Array types go through parseArrayValue, which wraps the initializer
                            // in a ConstructorCall; other types use parseValueOf directly.
                            return cast instanceof ArrayType ? parseArrayValue((ArrayType) cast) : parseValueOf(cast);

                    }
                } else {
                    // no type
                    return parseUnaryPrimary();
                }
        }
        throw newUnexpectedError();
    }

    /**
     * Parses "union<type name, ...>" with optional commas between members; an empty union is
     * accepted.
     */
    private DataType parseUnionType(Span[] span) throws ParseException2 {
        if (span != null) {
            span[0] = currentLocation();
        }

        UnionType unt = new UnionType();
        release(TokenType.LT);
        if (value() != TokenType.GT) {
            parseUnionMember(unt);
            while (value() != TokenType.GT) {
                if (value() == TokenType.COMMA) {
                    takeValue();
                }
                parseUnionMember(unt);
            }
        }
        release(TokenType.GT);

        if (span != null) {
            span[0] = span[0].merge(currentLocation());
        }
        return unt;
    }

    /**
     * Reads one "type name" member; a repeated member name is reported and parsing continues.
     */
    private void parseUnionMember(UnionType unt) throws ParseException2 {
        DataType type = parseType(true, null);
        release(TokenType.IDENTIFIER);
        String name = currentText();
        try {
            unt.addMember(name, type);
        } catch (DuplicateMemberException f) {
            errors.reportDetail(name, currentLocation());
        }

    }


    /**
     * Parses "a, b = expr, c = {...}" after a type and stops at a semicolon or end of input. Each
     * initializer is parsed before defineAlias is called, so "int x = x + 1" does not see the new
     * x.
     */
    private ListExpr3 parseVarList(DataType type) throws ParseException2 {
        String name;
        List<Copyable> declarations = new ArrayList<>();

        do {
            release(TokenType.IDENTIFIER);
            Span span = currentLocation();
            name = currentText();
            Copyable decl = null;
            switch ((TokenType) value()) {
                case ASSIGN:
                    takeValue();
                    if (value() == TokenType.L_BRACE) {
                        switch (type.getKind()) {
                            case ARRAY:
                                // Array brace initializers are attached as parsed, with no cast to
                                // the declared type; the variable is defined only after the braces
                                // are read.
                                Indexable init = parseArrayInit((ArrayType) type);
                                try {
                                    LocalVariable dest = scope.defineAlias(name, type);
                                    decl = new Access(dest, init);
                                    decl.setSpan(span.merge(init.getSpan()));
                                } catch (RewriteException r) {
                                    errors.reportWarn(name, span);
                                }
                                break;

                            case TUPLE:
                                decl = makeVarInit(name, type, parseTupleValue((TupleType) type), span);
                                break;

                            case COLLECTION:
                                CollectionType collection = (CollectionType) type;
                                switch (collection.getCollectionKind()) {
                                    case MAP:
                                        decl = makeVarInit(name, type, parseMapLiteral((AbstractMapType) collection), span);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                throw newUnexpectedError();
                        }
                    } else {
                        decl = makeVarInit(name, type, parseFullExpression(), span);
                    }
                    break;
                default:
                    // Without an initializer, variable-length types get an Access node and others
                    // a CastExpr, both with a null value; a RewriteException from defineAlias is
                    // reported and the name left out.
                    try {
                        LocalVariable dest = scope.defineAlias(name, type);
                        if (type.isVariableLength()) {
                            decl = new Access(dest, null);
                        } else {
                            decl = new CastExpr(dest, null);
                        }
                        decl.setSpan(span);
                    } catch (RewriteException r) {
                        errors.reportWarn(name, span);
                    }
                    break;
            }
            if (decl != null) {
                declarations.add(decl);
            }
            if (value() == TokenType.COMMA) {
                takeValue();
            }
        } while (value() != TokenType.SEMICOLON && value() != TokenType.EOF);
        ListExpr3 list = new ListExpr3(type, declarations);
        // The list's end span is the last declaration's span; with none it keeps whatever span
        // ListExpr3 starts with.
        if (!declarations.isEmpty()) {
            list.setEndSpan(declarations.get(declarations.size() - 1).getSpan());
        }
        return list;

    }

    /**
     * Defines the variable and wraps the initializer, converted to the variable's type with the
     * implicit-cast flag, in a CastExpr; on RewriteException the name is reported and null
     * returned, which parseVarList skips.
     */
    private Copyable makeVarInit(String name, DataType type, Expression init, Span span) {

        Copyable decl = null;
        try {
            LocalVariable dest = scope.defineAlias(name, type);
            decl = new CastExpr(dest, this.factory.cast(init, dest.getType(), true));
            decl.setSpan(span.merge(init.getSpan()));
        } catch (RewriteException r) {
            errors.reportWarn(name, span);
        }
        return decl;
    }

    /**
     * Parses "while (guard) statement"; the label is never null here because parseStatement
     * supplies one before calling.
     */
    private Statement parseWhile(String label) throws ParseException2 {
        release(TokenType.WHILE);
        Span start = currentLocation();
        release(TokenType.L_PAREN);
        Expression guard = parseFullExpression();
        release(TokenType.R_PAREN);
        Statement body = parseStatement();
        DoWhileStatement w = factory.labeled(label, guard, body);
        w.setSpan(start.merge(currentLocation()));
        return w;
    }
}
