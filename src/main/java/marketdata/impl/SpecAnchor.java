/*
 * Declares an empty class with no fields, methods or behavior.
 */
package marketdata.impl;

public class SpecAnchor {
}
