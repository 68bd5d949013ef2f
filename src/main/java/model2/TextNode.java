/*
 * Final text node subtype with no members of its own.
 */
package model2;

public final class TextNode extends AbstractNode {
}
