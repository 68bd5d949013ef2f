/*
 * Two kinds of block, a conditional and a loop, with no attached data.
 */
package app.flow;

public enum BlockKind {
    IF, LOOP
}
