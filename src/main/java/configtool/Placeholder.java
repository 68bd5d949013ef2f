/*
 * Package-private class with no members, state, or behavior.
 */
package configtool;

class Placeholder {
}
