/*
 * Empty package-private class with no members.
 */
package collections;

class SetSentinel {}
