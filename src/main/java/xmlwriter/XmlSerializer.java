/*
 * Serializes a Visitable tree to XML, giving each call a fresh XmlElementVisitor and a
 * two-space-indent XmlWriter over a new buffer.
 */
package xmlwriter;

import app.workflow.Visitable;

public class XmlSerializer {
  private static final XmlSerializer INSTANCE = new XmlSerializer();

  public static String serialize(Visitable node) {
    StringBuilder buf = new StringBuilder(1000);
    INSTANCE.write(node, buf);
    return buf.toString();
  }

  public void write(Visitable node, StringBuilder buf) {
    XmlElementVisitor visitor = new XmlElementVisitor();
    XmlWriter writer = new XmlWriter(buf, 2);
    visitor.visit(node, writer);
  }
}
