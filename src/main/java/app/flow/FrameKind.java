/*
 * Tells frames pushed for labeled blocks apart from frames pushed for loops.
 */
package app.flow;

enum FrameKind {
  BLOCK,
  LOOP,
}
