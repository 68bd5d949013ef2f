/*
 * Carries a check's mode bits and the state bits set during one walk.
 */
package app.codec;

class VisitFlags {
  VisitFlags(int mode) {
    this.mode = mode;
  }

  int mode;
  int state;
}
