package app.codec;

import app.diagnostics.MessageReporter;
import app.parse.Span;
import expr.ExpressionBuilder;
import memory.TemplateSource;

class ErrorMapper extends ExpressionBuilder {

  ErrorMapper(final CompileState state,
              final TemplateSource options,
              final MessageReporter reporter) {
    super(options, reporter);
    this.state = state;
  }

  protected FontException wrapError(Throwable err, final Span loc) {
    FontException node = new FontException(err);
    return node;
  }

  @Override
  protected Throwable translateError(Throwable err, final Span loc) {
    err = wrapError(err, loc);
    return err;
  }

  final CompileState state;
}
