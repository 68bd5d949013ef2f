/*
 * Package-private abstract base for node types, with no members.
 */
package model2;

abstract class AbstractNode {
}
