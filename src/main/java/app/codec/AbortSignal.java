package app.codec;

/**
  * Thrown by FlowVisitor when a flag check is reached.
  */

final class AbortSignal extends FontException {}
