package expr;

import java.util.List;

public class ExpressionList extends ExpressionException {

  private final List colors;

  public ExpressionList(List colors) {
    this.colors = colors;
  }
}
