/*
 * Expression builder whose error hook wraps each thrown error together with its source span in a
 * ParseException2; it also holds the owning Parser in a package-visible field.
 */
package lookup;

import app.diagnostics.MessageReporter;
import app.parse.ParseException2;
import app.parse.Span;

import expr.Evaluator;
import expr.ExpressionBuilder;

class ErrorTranslator extends ExpressionBuilder {
	final Parser owner;

	ErrorTranslator(final Parser owner, final Evaluator env, final MessageReporter reporter) {
		super(env, reporter);
		this.owner = owner;
	}

	/**
	 * Wraps the error together with its source span
	 */
	@Override
	protected Throwable translateError(Throwable throwable, final Span span) {
		return toException(throwable, span);
	}

	/**
	 * Each call builds a new exception, passing the original throwable as its first argument.
	 */
	protected ParseException2 toException(final Throwable throwable, final Span span) {
		return new ParseException2(throwable, span);
	}
}
