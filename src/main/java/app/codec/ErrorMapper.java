package app.codec;

import app.diagnostics.MessageReporter;
import app.parse.Span;
import app.workflow.ValueSource;
import expr.AssignExpr;
import expr.ColumnAccess;
import expr.Conditional;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.IfStatement;
import expr.LongLiteral;
import expr.Symbol;
import expr.WrapperExpr2;
import memory.TemplateSource;

/**
 * Expression builder for the generated handlers. It keeps the compile state, and every error it
 * translates comes out as a FontException.
 */
class ErrorMapper extends ExpressionBuilder {

  ErrorMapper(final CompileState state,
              final TemplateSource options,
              final MessageReporter reporter) {
    super(options, reporter);
    this.state = state;
  }

  /**
   * The location is not used.
   */
  protected FontException wrapError(Throwable err, final Span loc) {
    FontException node = new FontException(err);
    return node;
  }

  /**
   * Every error passes through wrapError, so overriding that method alone changes the exception
   * type produced.
   */
  @Override
  protected Throwable translateError(Throwable err, final Span loc) {
    err = wrapError(err, loc);
    return err;
  }

  //--------------------------------------------------------------------------
  // the builders of the generated handlers and value streams

  /** The column of {@code symbol}: its input value, or the output written. */
  ColumnAccess buildRead(Symbol symbol, boolean input) {
    return column(symbol, input);
  }

  /** Whether one of the bits of {@code mask} is set in the error word. */
  Expression buildTest(Expression error, LongLiteral mask) {
    return bitOrNotEqual(error, mask);
  }

  /** Whether all the bits of {@code bits} are set in the error word. */
  Expression buildMatch(Expression error, LongLiteral bits) {
    return bitOrLast(error, bits);
  }

  /** Whether the bits of {@code mask} of the error word are {@code value}. */
  Expression buildSelect(Expression error, LongLiteral mask, LongLiteral value) {
    return bitOrCompare(error, mask, value);
  }

  /** A statement that logs {@code message} as an error. */
  Conditional buildArgs(String message) {
    return new WrapperExpr2(logError(message));
  }

  /**
   * Builds exactly as buildIf does, through update.
   */
  IfStatement buildChoice(Expression condition, Conditional thenAction, Conditional elseAction) {
    return update(condition, thenAction, elseAction);
  }

  /** Sets the output column {@code target} to {@code value}. */
  Expression buildCompare(Expression target, LongLiteral value) {
    // The literal is cast to the target column's type before the assignment.
    return new AssignExpr(target, cast(value, target.getType(), true));
  }

  /** Sets the output column {@code target} to {@code value}. */
  Expression buildStore(Expression target, LongLiteral value) {
    return buildCompare(target, value);
  }

  /** Writes {@code value} to the decoder register {@code address}. */
  Expression buildValue(long address, long value) {
    return setMessageFilter(address, value);
  }

  /** Commits the message filter of the input. */
  Expression buildValue(ValueSource source) {
    return commitMessageFilter(source);
  }

  /** Whether the value of a case ({@code left}) is the value of one of its cases. */
  Expression buildMerge(Expression left, Expression right) {
    return equal(left, right);
  }

  IfStatement buildIf(Expression condition, Conditional thenAction, Conditional elseAction) {
    return update(condition, thenAction, elseAction);
  }

  /** The else branch of a case of a fork or case section: goes on with its next case ($skipCase). */
  Conditional buildDefault() {
    return newBuilder();
  }

  /** The else branch of a filter: drops the tuple (skip), it does not pass on. */
  Conditional buildFallback() {
    return newCollector();
  }

  final CompileState state;
}
