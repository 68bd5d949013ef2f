/*
 * Builds typed expression trees and resolves each node through a shared Evaluator, which tries to
 * evaluate it to a Value and otherwise binds it. Operator helpers end in binary or unary, which
 * ask the TypeConverter for operand and result types, cast the operands, and resolve strictly so
 * type mismatches come back to be reported through the MessageReporter as an ErrorExpr. Function
 * helpers end in call, which casts each argument to the function's declared argument types before
 * resolving. callNamed first picks an overload from a static table that groups every TimeWindowOp
 * by name. The methods after the session-lowering marker only forward to the earlier builders.
 */
package expr;

import app.diagnostics.MessageReporter;
import app.parse.Span;
import app.workflow.FlowElement;
import app.workflow.ScalarVariable;
import app.workflow.ValueHolder;
import app.workflow.ValueSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import memory.TemplateSource;
import session2.Session;
import types.ArrayType;
import types.DataType;

public class ExpressionBuilder {
   /**
    * Shared by resolve, resolveStrict and compile to evaluate or bind nodes, and by lookup and
    * lookupValue to produce per-type values.
    */
   private final Evaluator context;
   private final MessageReporter errorHandler;
   /**
    * One converter per builder; binary, unary, cast, caseWhenList and coerce all derive types from
    * it, and getTypeChecker hands out this same instance.
    */
   private final TypeConverter typeChecker = new TypeConverter();
   /**
    * Maps each function name to the list of TimeWindowOp overloads with that name; filled once by
    * the static initializer and only read afterwards.
    */
   private static final Map functionsByName = new HashMap();
   /**
    * Chooses one overload from a name's list given the argument types; assigned at the end of the
    * static initializer, after the map is complete.
    */
   private static final ConversionResolver functionResolver;

   /**
    * Wraps the template in an ExprEvaluator and uses it as the evaluation context.
    */
   public ExpressionBuilder(TemplateSource template, MessageReporter reporter) {
      this(new ExprEvaluator(template), reporter);
   }

   public ExpressionBuilder(Evaluator context, MessageReporter errorHandler) {
      this.errorHandler = errorHandler;
      this.context = context;
   }

   public Expression abs(Expression operand) {
      try {
         // The overload is picked by the operand's type, so the same call serves every numeric
         // type that has an "abs" overload.
         TimeWindowOp op = this.findFunction("abs", operand);
         return this.call(op, operand);
      } catch (ExpressionList ex) {
         assert false;

         return null;
      }
   }

   public Expression reference(Session session) {
      return new PhantomNode(session);
   }

   /**
    * Folds from the left: addAll(a, b, c) becomes add(add(a, b), c), so each step is type-checked
    * in turn; a single argument is returned unchanged, and an empty array fails at args[0] with
    * ArrayIndexOutOfBoundsException.
    */
   public Expression addAll(Expression... args) {
      if (args.length == 1) {
         return args[0];
      } else {
         Expression result = args[0];

         for (int i = 1; i < args.length; ++i) {
            result = this.add(result, args[i]);
         }

         return result;
      }
   }

   public Expression add(Expression left, Expression right) {
      return this.add(left, right, Span.NONE);
   }

   public Expression add(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.ADD, left, right, location);
   }

   /**
    * Goes through callNamed, so the result is null when no function named "count" is registered.
    */
   public Expression count(Expression left) {
      return this.callNamed("count", left);
   }

   public Expression sum(Expression arg) {
      return this.callNamed("sum", arg);
   }

   public Expression and(Expression left, Expression right) {
      return this.and(left, right, Span.NONE);
   }

   public Expression and(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.AND, left, right, location);
   }

   public Expression compare(Expression left, DataType comparedType, Expression right) {
      return this.compare(left, comparedType, right, Span.NONE);
   }

   public Expression compare(Expression left, DataType comparedType, Expression right, Span location) {
      // The node is built and given its span before resolve, so any folded value or error keeps
      // the source location.
      ArrayAccess access = new ArrayAccess(left, comparedType, right);
      access.setSpan(location);
      return this.resolve(access);
   }

   public Expression compare(Expression left, DataType comparedType, int offset) {
      return this.resolve(new ArrayAccess(left, comparedType, offset));
   }

   public Expression compare(Expression left, DataType comparedType, int offset, Span location) {
      ArrayAccess access = new ArrayAccess(left, comparedType, offset);
      access.setSpan(location);
      return this.resolve(access);
   }

   public Expression concat(Expression left, Expression right) {
      return this.resolve(new ArrayAccess(left, right));
   }

   public Expression withConstant(Expression value, int constant) {
      return this.withConstant(value, constant, Span.NONE);
   }

   public Expression withConstant(Expression value, int constant, Span location) {
      ArrayAccess access = new ArrayAccess(value, constant);
      access.setSpan(location);
      return this.resolve(access);
   }

   public AssignExpr assign(Declaration declaration, Expression value) {
      return this.assign(declaration, value, Span.NONE);
   }

   public AssignExpr assign(Declaration declaration, Expression value, Span location) {
      // Precondition: the declaration must accept assignment; checked only when assertions are
      // enabled.
      assert declaration.isAssignable();

      // The value is cast to the declaration's type with implicit conversions allowed; if that
      // fails, cast reports it and returns the value unchanged, so the assignment node is still
      // built.
      AssignExpr assignExpr = new AssignExpr(declaration, this.cast(value, declaration.getType(), true));
      assignExpr.setSpan(location);
      return assignExpr;
   }

   public WrapperExpr2 assignAction(Declaration declaration, Expression value) {
      // Built with Span.NONE, then wrapped so the assignment can stand where a Conditional is
      // expected.
      AssignExpr assignExpr = this.assign(declaration, value);
      return new WrapperExpr2(assignExpr);
   }

   public Expression binary(BinaryOp op, Expression left, Expression right) {
      return this.binary(op, left, right, Span.NONE);
   }

   public Expression binary(BinaryOp op, Expression left, Expression right, Span location) {
      DataType leftType = left.getType();
      DataType rightType = right.getType();

      try {
         // runtimeType is the type the operation is carried out in; constType is the type of the
         // resulting node, which can differ, for example a comparison computed in a numeric type
         // but yielding a boolean.
         DataType runtimeType = this.typeChecker.binaryType(op, left, right);
         DataType constType = this.typeChecker.constantResultType(op, runtimeType, leftType, rightType);
         // Only MONEY has special handling; every other kind falls through to the general path
         // below.
         switch (runtimeType.getKind()) {
            case MONEY:
               // For an integer times money, such as 3 * m, only the integer side is cast, to
               // INT64, and the money operand stays as it is, with the node typed MONEY; an
               // integer on the left with any other operator falls through to the general path.
               if (leftType.isInteger()) {
                  if (op == BinaryOp.MUL) {
                     BinaryExpr moneyExpr = new BinaryExpr(runtimeType, op, DataType.INT64_TYPE, this.cast(left, DataType.INT64_TYPE, false), right);
                     moneyExpr.setSpan(location);
                     return this.resolveStrict(moneyExpr);
                  }
               } else if (rightType.isInteger() && op.isCommutative()) {
                  BinaryExpr rightConvertedExpr = new BinaryExpr(runtimeType, op, DataType.INT64_TYPE, left, this.cast(right, DataType.INT64_TYPE, false));
                  rightConvertedExpr.setSpan(location);
                  return this.resolveStrict(rightConvertedExpr);
               }
         }

         // General case: both operands are cast to runtimeType with implicit conversions allowed,
         // so mixed operands share one representation before the node is built.
         BinaryExpr binary = new BinaryExpr(constType, op, runtimeType, this.cast(left, runtimeType, true), this.cast(right, runtimeType, true));
         binary.setSpan(location);
         // resolveStrict lets IncompatibleTypesException escape unchanged, which is what lets the
         // catch below turn a type mismatch during resolution into a report.
         return this.resolveStrict(binary);
      } catch (OperationException | IncompatibleTypesException ex) {
         // A report is issued only when neither operand isSpecial; either way the caller gets an
         // ErrorExpr of UNDEFINED_TYPE carrying the span instead of an exception.
         if (!left.isSpecial() && !right.isSpecial()) {
            this.errorHandler.reportPairOf(op.getSymbol(), leftType, rightType, location);
         }

         ErrorExpr error = new ErrorExpr(DataType.UNDEFINED_TYPE);
         error.setSpan(location);
         return error;
      }
   }

   public Expression bitAnd(Expression left, Expression right) {
      return this.bitAnd(left, right, Span.NONE);
   }

   public Expression bitAnd(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.BIT_AND, left, right, location);
   }

   /**
    * The long is wrapped as a LongLiteral so the usual binary type rules apply to it.
    */
   public Expression bitAnd(Expression left, long right) {
      return this.bitAnd(left, LongLiteral.of(right));
   }

   public Expression shiftLeft(Expression left, Expression right) {
      return this.binary(BinaryOp.BIT_LSHIFT, left, right, Span.NONE);
   }

   public Expression shiftLeft(Expression left, int right) {
      return this.shiftLeft(left, LongLiteral.of(right));
   }

   public Expression bitNot(Expression inner) {
      return this.unary(UnaryOp.BIT_NOT, inner);
   }

   public Expression bitOr(Expression left, Expression right) {
      return this.bitOr(left, right, Span.NONE);
   }

   public Expression bitOr(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.BIT_OR, left, right, location);
   }

   public Expression shiftRight(Expression left, Expression right) {
      return this.binary(BinaryOp.BIT_RSHIFT, left, right, Span.NONE);
   }

   public Expression unsignedShiftRight(Expression left, Expression right) {
      return this.binary(BinaryOp.BIT_URSHIFT, left, right, Span.NONE);
   }

   public Expression unsignedShiftRight(Expression left, int right) {
      return this.unsignedShiftRight(left, LongLiteral.of(right));
   }

   public Expression bitXor(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.BIT_XOR, left, right, location);
   }

   public Identifier parameter(String name) {
      return new Identifier(name);
   }

   public Expression call(TimeWindowOp op, Expression... params) {
      return this.call(op, Span.NONE, params);
   }

   /**
    * checkArguments rewrites params in place with the cast arguments, so an array passed in by the
    * caller is modified.
    */
   public Expression call(TimeWindowOp op, Span location, Expression... params) {
      this.checkArguments(op, params);
      FunctionCall call = new FunctionCall(op, params);
      call.setSpan(location);
      return this.resolve(call);
   }

   public Expression callNamed(String name, Expression... arguments) {
      return this.callNamed(name, Span.NONE, arguments);
   }

   /**
    * Returns null when no function has this name; an overload-resolution failure is passed to
    * translateError, and whatever is thrown, including from call, is rethrown as is without
    * wrapping.
    */
   public Expression callNamed(String name, Span location, Expression... arguments) {
      try {
         try {
            TimeWindowOp op = this.findFunction(name, arguments);
            if (op == null) {
               return null;
            } else {
               return this.call(op, location, arguments);
            }
         } catch (ExpressionList ex) {
            throw this.translateError(ex, location);
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   public Expression cancelTimer(ScalarVariable timer) {
      // The timer must also be a FlowElement, or the cast throws ClassCastException.
      return this.callNamed(TimeWindowOp.CANCEL_TIMER.getName(), this.messageRef((FlowElement)timer));
   }

   public CaseExpression caseWhen(Expression condition, Conditional... branches) {
      return new CaseExpression(condition, branches);
   }

   public Expression cast(Expression inner, DataType expectedType, boolean allowImplicit) {
      // This overload keeps the inner expression's own span on the result, while the next one
      // resets it to Span.NONE.
      return this.cast(inner, expectedType, allowImplicit, (StringValue)null, inner.getSpan());
   }

   public Expression cast(Expression inner, DataType expectedType, boolean allowImplicit, StringValue defaultValue) {
      return this.cast(inner, expectedType, allowImplicit, defaultValue, Span.NONE);
   }

   public Expression cast(Expression inner, DataType expectedType, boolean allowImplicit, StringValue defaultValue, Span location) {
      try {
         // The converter may return the inner expression itself or a new conversion node; either
         // way the span is set and the result is resolved.
         Expression result = this.typeChecker.convert(inner, expectedType, allowImplicit, defaultValue);
         result.setSpan(location);
         return this.resolve(result);
      } catch (IncompatibleTypesException ex) {
         // On a mismatch the problem is reported at the inner expression's span, and the original
         // expression comes back unconverted, so callers go on with its old type.
         this.errorHandler.reportOperands(inner.getType(), expectedType, inner.getSpan());
         return inner;
      }
   }

   /**
    * Picks an expected type for each argument and casts to it without implicit conversions; with
    * specs (INT, variadic X) and three arguments, argument 0 uses INT and arguments 1 and 2 both
    * use X.
    */
   private void checkArguments(ArgsHolder builtin, Expression[] arguments) {
      Argument[] expectedArgs = builtin.getArgSpecs();

      for(int i = 0; i < arguments.length; ++i) {
         DataType expectedType = null;
         // Both an index past the end of the specs and an index at a variadic spec use the last
         // spec's type.
         if (expectedArgs != null && (i >= expectedArgs.length || expectedArgs[i].isVariadic())) {
            // Extra arguments are allowed only when the last spec is variadic; checked only when
            // assertions are enabled.
            assert expectedArgs[expectedArgs.length - 1].isVariadic();

            DataType givenType = arguments[i].getType();
            // A variable-length non-string argument, such as a collection, is expected as an
            // ArrayType of the variadic element type with length argument 0, while strings are
            // matched against the element type directly.
            if (givenType.isVariableLength() && !givenType.isString()) {
               expectedType = new ArrayType(expectedArgs[expectedArgs.length - 1].getType(), 0);
            } else {
               expectedType = expectedArgs[expectedArgs.length - 1].getType();
            }
         } else {
            expectedType = expectedArgs[i].getType();
         }

         // The cast result is written back into the caller's array.
         arguments[i] = this.cast(arguments[i], expectedType, false);
      }

   }

   public Conditional closeSocket(Expression sessionRef) {
      return new WrapperExpr2(this.callNamed(TimeWindowOp.CLOSE_SOCKET.getName(), sessionRef));
   }

   public Expression alias(Expression inner, Expression alias) {
      // The pair is returned without resolving.
      return new BinaryExpression(inner, alias);
   }

   public Expression commitMessageFilter(ValueSource target) {
      return this.call(TimeWindowOp.COMMIT_MESSAGE_FILTER, this.messageRef((FlowElement)target));
   }

   public Expression caseWhenElse(Expression condition, Expression thenExpr, Expression elseExpr) {
      // A single when/then branch wrapped in a list, so it shares the list path's common-type
      // selection.
      return this.caseWhenList(Arrays.asList(new ConditionalExpr(condition, thenExpr)), elseExpr);
   }

   public Expression caseWhenList(List branches, Expression elseValue) {
      // The result type is the common type of every branch value and the else value, chosen before
      // the node is built.
      DataType resultType = this.typeChecker.selectCommonType(branches, elseValue);
      return this.resolve(new ConditionalNode(resultType, branches, elseValue));
   }

   public NameNode column(String charType) {
      return new NameNode(charType);
   }

   public Expression accept(Expression expression, FlowElement target, boolean nullIfMissing) {
      // The transform is given this builder, the target and the flag; the rewritten tree is then
      // resolved as a whole.
      return this.resolve(expression.substitute6(new ValueTransform(this, target, nullIfMissing)));
   }

   /**
    * Callers throw whatever this returns; being protected, a subclass can supply the throwable for
    * a failure at the given span.
    */
   protected Throwable translateError(Throwable error, Span location) {
      assert false;

      return null;
   }

   public Expression divide(Expression left, Expression right) {
      return this.divide(left, right, Span.NONE);
   }

   public Expression divide(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.DIV, left, right, location);
   }

   public NamedAssign namedArg(String name, Conditional body, Expression expr) {
      return new NamedAssign(name, body, expr);
   }

   public Expression equal(Expression left, Expression right) {
      return this.equal(left, right, Span.NONE);
   }

   public Expression equal(Expression left, Expression right, Span location) {
      // Comparing with a null literal becomes a null test on the other side; the left side is
      // checked first, so null == x and x == null both yield isNull(x).
      if (left.isNullLiteral()) {
         // The other side must be nullable; checked only when assertions are enabled.
         assert right.isNullable();

         return this.isNull(right, location);
      } else if (right.isNullLiteral()) {
         assert left.isNullable();

         return this.isNull(left, location);
      } else {
         return this.binary(BinaryOp.EQ, left, right, location);
      }
   }

   public Expression resolve(Expression result) {
      try {
         // Nodes without a type are returned as they are, without evaluating or binding.
         if (result.getType() == null) {
            return result;
         } else {
            Expression resolved;
            try {
               // First tries to evaluate the node to a Value in the shared context.
               resolved = this.compileWith(result, this.context);
            } catch (ParseErrorException | ExprError | ArithmeticException compileError) {
               try {
                  // If evaluation fails with a parse, expression or arithmetic error, binding is
                  // tried instead; should binding also fail, the original evaluation error, not
                  // the bind error, is translated.
                  resolved = result.bind(this.context);
               } catch (EvaluationException bindError) {
                  throw this.translateError(compileError, result.getSpan());
               }
            } catch (EvaluationException ex) {
               // Any other evaluation failure is translated straight away, without a bind attempt.
               throw this.translateError(ex, result.getSpan());
            }

            return resolved;
         }
      } catch (Throwable thrown) {
         // Translated errors and anything else thrown leave unchanged, with no checked exception
         // declared.
         throw rethrowUnchecked(thrown);
      }
   }

   // Like resolve, but type mismatches propagate unchanged to the caller.
   protected Expression resolveStrict(Expression result) {
      Expression resolved;
      try {
         if (result.getType() == null) {
            return result;
         }

         try {
            resolved = this.compileWith(result, this.context);
         } catch (ParseErrorException | ExprError | ArithmeticException compileError) {
            try {
               resolved = result.bind(this.context);
            } catch (IncompatibleTypesException ex) {
               throw ex;
            } catch (EvaluationException bindError) {
               throw this.translateError(compileError, result.getSpan());
            }
         } catch (IncompatibleTypesException ex) {
            throw ex;
         } catch (EvaluationException ex) {
            throw this.translateError(ex, result.getSpan());
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }

      return resolved;
   }

   /**
    * Unlike resolve, there is no shortcut for untyped nodes and no fallback to bind; any
    * evaluation failure is translated.
    */
   public Value compile(Expression result) {
      try {
         try {
            return this.compileWith(result, this.context);
         } catch (EvaluationException ex) {
            throw this.translateError(ex, result.getSpan());
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   private Value compileWith(Expression expr, Evaluator context) throws EvaluationException {
      Value result = expr.evaluate(context);
      // The value takes the span of the expression it came from, so later diagnostics still point
      // at the source.
      result.setSpan(expr.getSpan());
      return result;
   }

   public NullExpr2 empty() {
      return new NullExpr2();
   }

   public ListExpr2 list(Expression... element) {
      return new ListExpr2(element);
   }

   public Expression falseLiteral() {
      return BoolLiteral.FALSE;
   }

   public FieldCount order(Expression value, Symbol direction) {
      return this.order(value, direction, Span.NONE);
   }

   public FieldCount order(Expression value, Symbol direction, Span location) {
      FieldCount spec = new FieldCount(value, direction);
      spec.setSpan(location);
      return spec;
   }

   public FieldCount order(Symbol direction, boolean fixBitLength) {
      // Uses the symbol's own span as the location.
      return this.order(direction, fixBitLength, direction.getSpan());
   }

   public FieldCount order(Symbol direction, boolean fixBitLength, Span location) {
      // A fresh temporary of the symbol's type serves as the ordering key.
      VariableExpr key = this.groupKey(direction.getType(), fixBitLength);
      return this.order(key, direction, location);
   }

   public CaseExpr windowFunction(String functionName, Node2 args, Expression partition, Expression orderBy, Conditional frame) {
      // Only an args value that is an Expression is resolved, partition and orderBy only when
      // non-null, and the frame is passed through untouched.
      if (args instanceof Expression) {
         args = this.resolve((Expression)args);
      }

      if (partition != null) {
         partition = this.resolve(partition);
      }

      if (orderBy != null) {
         orderBy = this.resolve(orderBy);
      }

      return new CaseExpr(functionName, args, partition, orderBy, frame);
   }

   public Expression nanoTime() {
      return this.callNamed(TimeWindowOp.GET_NANOTIME.getName());
   }

   public Expression size(Expression argument) {
      // Precondition: the argument must be a collection; checked only when assertions are enabled.
      assert argument.getType().isCollection();

      return this.call(TimeWindowOp.GET_SIZE, argument);
   }

   public Value lookup(DataType location) {
      // Delegates to the context's one for the type, while lookupValue uses its zero.
      return this.context.one(location);
   }

   public Value lookup(ValueHolder it) {
      return this.lookup(it.getType());
   }

   public TypeConverter getTypeChecker() {
      return this.typeChecker;
   }

   public Value lookupValue(DataType baseType) {
      return this.context.zero(baseType);
   }

   public Value lookupValue(ValueHolder baseType) {
      return this.lookupValue(baseType.getType());
   }

   public Expression greaterThan(Expression left, Expression right) {
      return this.greaterThan(left, right, Span.NONE);
   }

   public Expression greaterThan(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.GT, left, right, location);
   }

   public Expression greaterEqual(Expression left, Expression right) {
      return this.greaterEqual(left, right, Span.NONE);
   }

   public Expression greaterEqual(Expression average, Expression limit, Span location) {
      return this.binary(BinaryOp.GTE, average, limit, location);
   }

   public IfStatement update(Expression value, Expression thenExpr) {
      // Each update overload wraps bare expressions in WrapperExpr2 to make them Conditionals and
      // passes a null name or else branch, ending at the four-argument form.
      return this.update((Expression)value, (Conditional)(new WrapperExpr2(thenExpr)));
   }

   public IfStatement update(Expression value, Expression thenExpr, Expression elseExpr) {
      return this.update((Expression)value, (Conditional)(new WrapperExpr2(thenExpr)), (Conditional)(new WrapperExpr2(elseExpr)));
   }

   public IfStatement update(Expression value, Conditional thenAction) {
      return this.update((String)null, value, thenAction, (Conditional)null);
   }

   public IfStatement update(Expression value, Conditional thenAction, Expression elseExpr) {
      return this.update((Expression)value, (Conditional)thenAction, (Conditional)(new WrapperExpr2(elseExpr)));
   }

   public IfStatement update(Expression value, Conditional thenAction, Conditional elseAction) {
      return this.update((String)null, value, thenAction, elseAction);
   }

   public IfStatement update(String name, Expression value, Conditional thenAction) {
      return this.update((String)name, (Expression)value, (Conditional)thenAction, (Conditional)null);
   }

   public IfStatement update(String name, Expression value, Conditional thenAction, Conditional elseAction) {
      // Only the condition is resolved; the then and else actions are used as given.
      Expression resolvedValue = this.resolve(value);
      return new IfStatement(name, resolvedValue, thenAction, elseAction);
   }

   public Expression join(Expression condition, Expression thenExpr) {
      // Resolved like any other node.
      return this.resolve(new IfExpression(condition, thenExpr));
   }

   public Expression iif(Expression left, Expression right, Expression middle) {
      // The parameters go on in the order they are declared: left as the condition, right as the
      // then value, middle as the else value.
      return this.iif(left, right, middle, Span.NONE);
   }

   public Expression iif(Expression condition, Expression thenBranch, Expression elseBranch, Span location) {
      // Dispatched by name, so the "iif" overload is chosen from the argument types and the result
      // is null if no such function exists.
      return this.callNamed("iif", location, condition, thenBranch, elseBranch);
   }

   public Expression isNotNull(Expression inner) {
      return this.isNotNull(inner, Span.NONE);
   }

   public Expression isNotNull(Expression inner, Span location) {
      NullTest test = new NullTest(NullCheck.IS_NOT_NULL, inner);
      test.setSpan(location);
      return this.resolve(test);
   }

   public Expression isNull(Expression inner) {
      return this.isNull(inner, Span.NONE);
   }

   public Expression isNull(Expression inner, Span location) {
      NullTest test = new NullTest(NullCheck.IS_NULL, inner);
      test.setSpan(location);
      return this.resolve(test);
   }

   public Expression logDebug(Object... logArgs) {
      Expression[] arguments = this.toExpressions(logArgs);
      // Goes through name lookup, so the overload sharing LOG_DEBUG's name that matches the
      // argument types is used.
      return this.callNamed(TimeWindowOp.LOG_DEBUG.getName(), arguments);
   }

   public Expression logError(Object... argValues) {
      Expression[] arguments = this.toExpressions(argValues);
      // Called directly with LOG_ERROR, skipping overload resolution; the arguments are still cast
      // to its specs.
      return this.call(TimeWindowOp.LOG_ERROR, arguments);
   }

   public Expression lessThan(Expression average, Expression limit) {
      return this.lessThan(average, limit, Span.NONE);
   }

   public Expression lessThan(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.LT, left, right, location);
   }

   public Expression lessEqual(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.LTE, left, right, location);
   }

   public boolean hasFunction(String functionName) {
      // True for every name of a TimeWindowOp value, since the static initializer registers them
      // all.
      return functionsByName.containsKey(functionName);
   }

   public Expression min(Expression... arguments) {
      return this.callNamed("min", arguments);
   }

   public Expression modulo(Expression left, Expression right) {
      return this.modulo(left, right, Span.NONE);
   }

   public Expression modulo(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.MOD, left, right, location);
   }

   public Expression multiply(Expression left, Expression right) {
      return this.multiply(left, right, Span.NONE);
   }

   public Expression multiply(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.MUL, left, right, location);
   }

   public Expression negate(Expression inner) {
      return this.unary(UnaryOp.NEG, inner);
   }

   public Expression notEqual(Expression left, Expression right) {
      return this.notEqual(left, right, Span.NONE);
   }

   public Expression notEqual(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.NEQ, left, right, location);
   }

   public Expression not(Expression inner) {
      return this.unary(UnaryOp.NOT, inner);
   }

   public Expression oldGroupValue(Declaration keyVar) {
      return this.call(TimeWindowOp.OLDGROUPVAL, keyVar);
   }

   public Conditional openSocket(Session session, Expression argument) {
      return this.openSocket(this.reference(session), argument);
   }

   public Conditional openSocket(Expression sessionRef, Expression argument) {
      return new WrapperExpr2(this.callNamed(TimeWindowOp.OPEN_SOCKET.getName(), sessionRef, argument));
   }

   /**
    * Same left fold as addAll: or(a, b, c) is or(or(a, b), c); an empty array throws
    * ArrayIndexOutOfBoundsException.
    */
   public Expression or(Expression... arguments) {
      if (arguments.length == 1) {
         return arguments[0];
      } else {
         Expression result = arguments[0];

         for (int i = 1; i < arguments.length; ++i) {
            result = this.or(result, arguments[i]);
         }

         return result;
      }
   }

   public Expression or(Expression left, Expression right) {
      return this.or(left, right, Span.NONE);
   }

   public Expression or(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.OR, left, right, location);
   }

   public Expression printf(Expression argument, String format, int precision, int width) {
      // Arguments are passed in the order format, value, precision, width.
      return this.call(TimeWindowOp.PRINTF, StringValue.of(format), argument, LongLiteral.of(precision), LongLiteral.of(width));
   }

   public Expression coerce(Expression expr, DataType expectedType) {
      return this.coerce(expr, expectedType, Span.NONE);
   }

   public Expression coerce(Expression expr, DataType expectedType, Span location) {
      // Unlike cast, the result is neither resolved nor reported on failure.
      Expression result = this.typeChecker.coerce(expr, expectedType);
      result.setSpan(location);
      return result;
   }

   public Declaration coerce(Declaration decl, DataType expectedType) {
      return this.coerce(decl, expectedType, Span.NONE);
   }

   public Declaration coerce(Declaration decl, DataType expectedType, Span location) {
      // Coercion is applied to the declaration itself; the span is set afterwards.
      Declaration result = this.typeChecker.coerceDeclaration(decl, expectedType);
      result.setSpan(location);
      return result;
   }

   public TimeWindowOp findFunction(String functionName, ValueHolder... arguments) throws ExpressionList {
      // null means no function has this name; otherwise the resolver picks among the overloads and
      // may throw ExpressionList when none fits.
      List names = (List)functionsByName.get(functionName);
      return names == null ? null : (TimeWindowOp)functionResolver.resolve(names, arguments);
   }

   public Expression scheduleTimer(ScalarVariable timer, long nanoseconds) {
      // The delay is passed as a LongLiteral after a reference to the timer.
      return this.callNamed(TimeWindowOp.SCHEDULE_TIMER.getName(), this.messageRef((FlowElement)timer), LongLiteral.of(nanoseconds));
   }

   public Expression setMessageFilter(long start, long size) {
      // Both bounds become LongLiteral arguments, in the order start, size.
      return this.call(TimeWindowOp.SET_MESSAGE_FILTER, LongLiteral.of(start), LongLiteral.of(size));
   }

   public Expression setNanoTime(long nanotime) {
      return this.callNamed(TimeWindowOp.SET_NANOTIME.getName(), LongLiteral.of(nanotime));
   }

   public Expression setOutputSize(int variableCount) {
      return this.call(TimeWindowOp.SET_OUTPUT_SIZE, LongLiteral.of((long)variableCount));
   }

   public NullExpr3 newBuilder() {
      return new NullExpr3();
   }

   public VoidExpr newCollector() {
      return new VoidExpr();
   }

   public Expression sqrt(Expression input) {
      return this.call(TimeWindowOp.SQRT, input);
   }

   public Expression startAdapter(Session session) {
      return this.callNamed(TimeWindowOp.START_ADAPTER.getName(), this.reference(session));
   }

   private Expression wrap(SymbolTable targetValue, boolean nullIfMissing) {
      // A FlowElement target gets a VariableRef and any other SymbolTable a Binding, both carrying
      // the nullIfMissing flag.
      return (Expression)(targetValue instanceof FlowElement ? new VariableRef((FlowElement)targetValue, nullIfMissing) : new Binding(targetValue, nullIfMissing));
   }

   public VariableRef messageRef(FlowElement targetField) {
      return new VariableRef(targetField);
   }

   public VariableRef messageRef(FlowElement target, boolean required) {
      return new VariableRef(target, required);
   }

   public Expression strRightShift(Expression left, int right) {
      return this.call(TimeWindowOp.STR_RSHIFT, left, LongLiteral.of((long)right));
   }

   public Expression subtract(Expression left, Expression right) {
      return this.subtract(left, right, Span.NONE);
   }

   public Expression subtract(Expression left, Expression right, Span location) {
      return this.binary(BinaryOp.SUB, left, right, location);
   }

   public SwitchStatement custom(String opName, Expression control, List cases) {
      return new SwitchStatement(opName, control, cases);
   }

   public VariableExpr groupKey(DataType declaredType, boolean temporary) {
      // Creates a new TempVariable of the type; no resolution happens.
      return new TempVariable(declaredType, temporary);
   }

   public Expression bitOrLast(Expression left, Expression right) {
      // Tests (left & right) == right; with left 0b1011 and right 0b0011 the AND gives 0b0011, so
      // the result is true.
      return this.bitOrCompare(left, right, right);
   }

   public Expression bitOrCompare(Expression left, Expression right, Expression result) {
      // Both steps go through the typed builders, so the AND and the equality are each
      // type-checked and resolved.
      return this.equal(this.bitAnd(left, right), result);
   }

   public Expression bitOrNotEqual(Expression left, Expression right) {
      // Compares the AND result with the zero value of the left operand's type, so it is true when
      // any masked bit is set.
      return this.notEqual(this.bitAnd(left, right), this.lookupValue(left.getType()));
   }

   /**
    * Turns loose log arguments into literal expressions, keeping Expressions as they are.
    */
   private Expression[] toExpressions(Object[] logArgs) {
      Expression[] arguments = new Expression[logArgs.length];

      for (int i = 0; i < logArgs.length; ++i) {
         Object arg = logArgs[i];
         if (arg instanceof Expression) {
            arguments[i] = (Expression)arg;
         } else if (arg instanceof Double) {
            arguments[i] = NumericConstant.of((Double)arg);
         } else if (arg instanceof Float) {
            arguments[i] = NumericConstant.of((Float)arg, DataType.FLOAT32_TYPE);
         } else if (arg instanceof Number) {
            arguments[i] = LongLiteral.of(((Number)arg).longValue());
         } else if (arg instanceof String) {
            arguments[i] = StringValue.of(arg.toString());
         } else {
            // Any other type is rejected only when assertions are enabled; otherwise its slot
            // stays null.
            assert false;
         }
      }

      return arguments;
   }

   public Expression trueExpr() {
      return BoolLiteral.TRUE;
   }

   public Expression unary(UnaryOp op, Expression right) {
      return this.unary(op, right, Span.NONE);
   }

   public Expression unary(UnaryOp op, Expression inner, Span location) {
      try {
         // The converter derives one type that serves both as the operand type and as the node
         // type.
         DataType resultType = this.typeChecker.resolveType(op, inner.getType());
         // The operand is cast without implicit conversions.
         UnaryExpr result = new UnaryExpr(resultType, op, resultType, this.cast(inner, resultType, false));
         result.setSpan(location);
         return this.resolveStrict(result);
      } catch (IncompatibleTypesException ex) {
         // A mismatch, thrown by resolveType or left to escape by resolveStrict, is reported
         // against the operator symbol and replaced by an ErrorExpr.
         this.errorHandler.reportOperand(op.getSymbol(), inner.getType(), location);
         return new ErrorExpr(DataType.UNDEFINED_TYPE);
      }
   }

   public VariableExpr eventRef(app.workflow.Binding target) {
      return this.eventRef(target, Span.NONE);
   }

   public VariableExpr eventRef(app.workflow.Binding target, Span location) {
      // The reference is built directly, without type checks or resolution.
      NamedReference ref = new NamedReference(target);
      ref.setSpan(location);
      return ref;
   }

   public DoWhileStatement labeled(String name, Expression condition, Conditional body) {
      // Only the loop condition is resolved; the body is used as given.
      Expression resolvedCondition = this.resolve(condition);
      return new DoWhileStatement(name, resolvedCondition, body);
   }

   // ---- the factory methods of the session lowering, in its names ----

   /** A column of the symbol's owner, read from its input or written in the owner. */
   public ColumnAccess column(Symbol symbol, boolean input) {
      return new ColumnAccess(new VariableRef((FlowElement)symbol.getOwner(), input), symbol);
   }

   /**
    * ref, access, reference and extract are plain synonyms of column.
    */
   public ColumnAccess ref(Symbol symbol, boolean input) {
      return this.column(symbol, input);
   }

   public ColumnAccess access(Symbol symbol, boolean input) {
      return this.column(symbol, input);
   }

   public ColumnAccess reference(Symbol symbol, boolean input) {
      return this.column(symbol, input);
   }

   public ColumnAccess extract(Symbol symbol, boolean input) {
      return this.column(symbol, input);
   }

   /** The member of a record value. */
   public ColumnAccess member(Expression record, Symbol member) {
      // The record expression is used as given, without resolving.
      return new ColumnAccess(record, member);
   }

   /** The whole record of the element. */
   public VariableRef nodeRef(FlowElement element, boolean input) {
      return new VariableRef(element, input);
   }

   /** The value the column had before this event. */
   public Expression current(ColumnAccess column) {
      // Reads the input side for the column's symbol, however the given access was built.
      return this.column(column.getOp(), true);
   }

   public Value zero(DataType type) {
      // The zero value comes from the context, as in lookupValue.
      return this.lookupValue(type);
   }

   public Expression one(DataType type) {
      // Literal 1 cast to the type with implicit conversions allowed; if the cast fails it is
      // reported and the LongLiteral itself is returned.
      return this.cast(LongLiteral.of(1L), type, true);
   }

   /**
    * Like the other synonyms here, this forwards unchanged and keeps the span defaults of the
    * method it calls.
    */
   public Expression equalTo(Expression left, Expression right) {
      return this.equal(left, right);
   }

   public Expression notEqualTo(Expression left, Expression right) {
      return this.notEqual(left, right);
   }

   public Expression mismatch(Expression left, Expression right) {
      return this.notEqual(left, right);
   }

   public Expression greater(Expression left, Expression right) {
      return this.greaterThan(left, right);
   }

   public Expression greaterOrEqual(Expression left, Expression right) {
      return this.greaterEqual(left, right);
   }

   public Expression atLeast(Expression left, Expression right) {
      return this.greaterEqual(left, right);
   }

   public Expression less(Expression left, Expression right) {
      return this.lessThan(left, right);
   }

   public Expression before(Expression left, Expression right) {
      return this.lessThan(left, right);
   }

   public Expression plus(Expression left, Expression right) {
      return this.add(left, right);
   }

   public Expression minus(Expression left, Expression right) {
      return this.subtract(left, right);
   }

   public Expression mod(Expression left, Expression right) {
      return this.modulo(left, right);
   }

   public Expression anyOf(Expression... arguments) {
      return this.or(arguments);
   }

   /** The bits of both states. */
   public Expression either(Expression first, Expression second) {
      // Plain bitwise OR of the two operands through binary.
      return this.bitOr(first, second);
   }

   public Expression choose(Expression condition, Expression thenValue, Expression elseValue) {
      return this.iif(condition, thenValue, elseValue);
   }

   public IfStatement ifElse(Expression condition, Conditional thenAction, Conditional elseAction) {
      return this.update(condition, thenAction, elseAction);
   }

   public IfStatement ifThenElse(Expression condition, Conditional thenAction, Conditional elseAction) {
      return this.update(condition, thenAction, elseAction);
   }

   public IfStatement ifThen(Expression condition, Conditional thenAction) {
      return this.update(condition, thenAction);
   }

   public IfStatement when(Expression condition, Conditional thenAction) {
      return this.update(condition, thenAction);
   }

   public Expression isPresent(Expression inner) {
      return this.isNotNull(inner);
   }

   public Expression isAbsent(Expression inner) {
      return this.isNull(inner);
   }

   public Expression convert(Expression inner, DataType type, boolean allowImplicit) {
      return this.cast(inner, type, allowImplicit);
   }

   public Expression convert(Expression inner, DataType type, boolean allowImplicit, StringValue format) {
      return this.cast(inner, type, allowImplicit, format);
   }

   public Expression element(Expression array, int index) {
      return this.withConstant(array, index);
   }

   public Expression extract(Expression array, int index) {
      return this.withConstant(array, index);
   }

   public Expression now() {
      return this.nanoTime();
   }

   public Expression currentTime() {
      return this.nanoTime();
   }

   public Expression cancel(ScalarVariable timer) {
      return this.cancelTimer(timer);
   }

   public Expression invoke(String name, Expression... arguments) {
      return this.callNamed(name, arguments);
   }

   public Expression print(Object[] arguments) {
      // Printing is routed through LOG_ERROR, with the same argument conversion as logError.
      return this.logError(arguments);
   }

   public Expression withText(String text, Expression value) {
      // The text becomes the first, string argument and the value the second.
      return this.logError(text, value);
   }

   /** The initial value of the variable's type. */
   public Value initialOf(ValueHolder variable) {
      return this.lookupValue(variable);
   }

   /** A new temporary of the type. */
   public VariableExpr newVariable(DataType type, boolean temporary) {
      return this.groupKey(type, temporary);
   }

   public VariableExpr localVariable(DataType type, boolean temporary) {
      return this.groupKey(type, temporary);
   }

   /** The value as a literal of its type. */
   public Expression literal(Value value) {
      // A Value whose type is null is returned unchanged; any other is evaluated again in the
      // context.
      return this.resolve(value);
   }

   // Rethrows any throwable without the compiler requiring it to be declared.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // At each call site T is inferred as RuntimeException and the cast is erased, so the
      // original throwable propagates unchanged, while the declared return type lets callers write
      // throw.
      throw (T)thrown;
   }

   // Groups the built-in functions by name so overloads can be resolved by argument types.
   static {
      // values() is in declaration order, so each name's overload list keeps that order.
      TimeWindowOp[] allOps = TimeWindowOp.values();
      int opCount = allOps.length;

      for(int i = 0; i < opCount; ++i) {
         TimeWindowOp argSpecs = allOps[i];
         List builtins = new ArrayList(3);
         // putIfAbsent returns the list already stored for the name, or null when the fresh list
         // was just inserted; in that case the fresh list is the one to add to.
         List earlier = (List)functionsByName.putIfAbsent(argSpecs.getName(), builtins);
         if (earlier == null) {
            earlier = builtins;

            assert functionsByName.get(argSpecs.getName()) == builtins;
         }

         // Ops that share a name end up in one list, which the resolver later searches by argument
         // types.
         earlier.add(argSpecs);
      }

      // Created only after every name is registered.
      functionResolver = new ConversionResolver();
   }
}
