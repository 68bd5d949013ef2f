/*
 * Final node subtype with no members of its own.
 */
package model2;

public final class ElementNode extends AbstractNode {
}
