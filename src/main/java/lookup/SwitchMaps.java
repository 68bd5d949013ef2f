/*
 * Empty package-private class with no members or behaviour.
 */
package lookup;

class SwitchMaps {
}
