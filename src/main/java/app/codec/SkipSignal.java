package app.codec;

/**
 * Thrown by FlowVisitor when a flag is set a second time.
 */

final class SkipSignal extends FontException {}
