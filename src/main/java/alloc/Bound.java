/*
 * Common SliceException subtype that Interval and Span extend; it declares no members.
 */
package alloc;

public class Bound extends SliceException {}
