/*
 * Builds XML text in the given buffer while tracking the output column, the indent width and
 * whether a separating space is owed. Indentation is written lazily: the first token on a line
 * pads up to the indent, and later tokens on that line add none. Every token sets the
 * pending-space flag, but only attributes and tokens written with remain set actually emit the
 * space, so tags stay tight while attributes are spaced apart.
 */
package xmlwriter;

import app.render.XmlTagType;

// Appends XML text to a buffer, tracking the current column, indentation and pending separator space.
class XmlWriter {
  private final StringBuilder builder;
  private int column;
  private int indent;
  private final int indentStep;
  private final String newline = "\n";
  private boolean pendingSpace;

  XmlWriter(StringBuilder builder, int indentStep) {
    this.builder = builder;
    this.column = 1;
    this.indent = 0;
    this.indentStep = indentStep;
  }

  void increaseIndent() {
    indent += indentStep;
  }

  void writeAttribute(XmlTagType type, int value) {
    writeAttribute(type, String.valueOf(value));
  }

  /**
   * Flushes any owed space before the name, so a second attribute comes out as a space followed by
   * name='text'.
   */
  void writeAttribute(XmlTagType type, String text) {
    flushSpace();
    write(type.getTagName());
    write("=\'");
    write(text);
    write("\'");
  }

  void closeEmptyTag() {
    write("/>");
  }

  void writeEndTag(XmlTagType tagType) {
    write("<");
    write("/");
    write(tagType.getTagName());
    closeStartTag();
  }

  void writeStartTag(XmlTagType tagType, boolean isElement) {
    write("<");
    write(tagType.getTagName());
    if (isElement) {
      closeStartTag();
    }
  }

  void closeStartTag() {
    write(">");
  }

  /**
   * Columns start at 1, so an indent of 4 pads four spaces and leaves the column at 5. A call made
   * mid-line pads nothing.
   */
  void writeIndent() {
    while (column <= indent) {
      builder.append(' ');
      ++column;
      pendingSpace = false;
    }
  }

  // Writes possibly multi-line text, indenting every line.
  void writeText(String text) {
    // String.split drops trailing empty pieces, so a trailing newline in the text adds no blank
    // line.
    String[] array = text.split(newline);
    if (indent != 0) {
      writeIndent();
    }
    builder.append(array[0]);
    int maxSize = array[0].length();
    for (int i = 1; i < array.length; ++i) {
      newLine();
      if (indent != 0) {
        writeIndent();
      }
      builder.append(array[i]);
      maxSize = Math.max(maxSize, array[i].length());
    }
    column += maxSize;
    pendingSpace = true;
  }

  void newLine() {
    builder.append(newline);
    column = 1;
    pendingSpace = false;
  }

  void flushSpace() {
    if (!pendingSpace) {
      return;
    }
    builder.append(' ');
    ++column;
    pendingSpace = false;
  }

  void write(String s) {
    writeToken(s, false);
  }

  // Writes a single-line token; if remain is set, a pending separator space is written first.
  void writeToken(String s, boolean remain) {
    assert !s.contains(newline);
    if (indent != 0) {
      writeIndent();
    }
    if (remain) {
      flushSpace();
    }
    builder.append(s);
    column += s.length();
    pendingSpace = true;
  }

  void decreaseIndent() {
    indent -= indentStep;
  }
}
