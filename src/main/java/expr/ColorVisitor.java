package expr;

import java.util.List;

public class ColorVisitor extends ExpressionException {

  private final List colors;

  public ColorVisitor(List colors) {
    this.colors = colors;
  }
}
