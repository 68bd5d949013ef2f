/*
 * Declares an empty package-private class with no members.
 */
package app.workflow;

class Marker {
}
