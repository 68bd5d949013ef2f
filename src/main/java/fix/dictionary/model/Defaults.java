/*
 * Holds the package-wide default presence for members, which is REQUIRED.
 */
package fix.dictionary.model;

public class Defaults
{
    static final Presence defaultRequiredness = Presence.REQUIRED;
}
