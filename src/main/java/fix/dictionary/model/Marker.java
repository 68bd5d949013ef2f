/*
 * Declares an empty package-private class with no fields or methods.
 */
package fix.dictionary.model;

class Marker
{
}
