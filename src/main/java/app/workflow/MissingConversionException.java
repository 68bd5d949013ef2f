/*
 * Signals a specifier with no conversion letter, or a second specifier.
 */
package app.workflow;

public class MissingConversionException extends SpecException
{
}
