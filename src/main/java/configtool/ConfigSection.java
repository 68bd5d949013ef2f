/*
 * Abstract class with no members; it declares no state or behavior.
 */
package configtool;

public abstract class ConfigSection {
}
