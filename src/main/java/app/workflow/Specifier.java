/*
 * Read-only view of a parsed specifier: its conversion type and width.
 */
package app.workflow;

public interface Specifier
{
    public ConversionType getType();

    public int getWidth();
}
